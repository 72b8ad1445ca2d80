/*
 * Formats and parses money amounts using a currency symbol and a digit count stored through
 * CacheBase. formatMoney compares the stored symbol, which defaults to getCurrency's symbol, with
 * the one last used, and rebuilds the shared DecimalFormat through setup only when they differ.
 * convertMoney strips the symbols and commas that this output contains.
 */
package com.tormerel.mywallet.common;


import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class MoneyUtils {
    public static final String PREF_CURRENCY_CODE = "currency_code";
    public static final String PREF_CURRENCY_SYMBOL = "currency_symbol";
    public static final String PREF_CURRENCY_DIGITS = "currency_digits";
    public static final String ZERO = "0";
    public static final String ZERO_ZERO = "00";
    public static final String POINT = ".";
    private static MoneyUtils instance =
            new MoneyUtils();

    // ---------- Khai bao bien ---------------------
    private DecimalFormat format;
    /**
     * Symbol the current format was built with. Starting empty forces a rebuild on the first
     * formatMoney call, unless the stored symbol is also empty; then format is still null and the
     * catch path formats instead.
     */
    private String sympolCurrent = "";

    private MoneyUtils() {
        sympolCurrent = "";
    }

    public static MoneyUtils getInstance() {
        return instance;
    }

    /**
     * Builds a pattern with comma grouping every three digits, a dot decimal mark, two to three
     * fraction digits and the symbol as a suffix after a space, then replaces the minimum fraction
     * digits. For example setup("₫", 0) formats 1234567.5 as "1,234,567.5 ₫", and setup("$", 2)
     * formats 1234.5 as "1,234.50 $".
     */
    public void setup(String currencySymbol, int decimalDigits) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        try {
            format = new DecimalFormat("#,###,##0.00# " + currencySymbol, symbols);
        } catch (Exception e) {
            format = new DecimalFormat("#,###,###.### " + currencySymbol, symbols);
        }
        format.setMinimumFractionDigits(decimalDigits);
    }

    public String formatMoney(double amount) {
        try {
            // The digit count is read only during a rebuild, so changing the stored digit count
            // alone leaves the format as it is until the symbol changes.
            if (!sympolCurrent.equalsIgnoreCase(
                    CacheBase.getInstance().getString(
                            MoneyUtils.PREF_CURRENCY_SYMBOL, getCurrency().getSymbol()))) {
                String symbol = CacheBase.getInstance().getString(
                        MoneyUtils.PREF_CURRENCY_SYMBOL, getCurrency().getSymbol());
                setup(symbol, CacheBase.getInstance().getInt(
                        MoneyUtils.PREF_CURRENCY_DIGITS, getCurrency().getDefaultFractionDigits()));
                CacheBase.getInstance().putString(MoneyUtils.PREF_CURRENCY_SYMBOL, symbol);
                sympolCurrent = symbol;
            }
            return format.format(amount);
        } catch (Exception e) {
            // Any failure above lands here, including a format that was never built. The new
            // format uses the device locale's default separators instead of setup's comma and dot,
            // and it stays in use until the symbol check calls setup again.
            String symbol = CacheBase.getInstance().getString(MoneyUtils.PREF_CURRENCY_SYMBOL, getCurrency().getSymbol());
            e.printStackTrace();
            try {
                if (symbol != null && symbol.length() > 0) {
                    format = new DecimalFormat("#,###,###.### " + symbol);
                } else {
                    format = new DecimalFormat("#,###,###.###");
                }
            } catch (Exception ex) {
                format = new DecimalFormat("#,###,###.###");
            }
            return format.format(amount);
        }
    }

    /**
     * Picks a currency from the device language: en gives USD, vi gives VND, es, pt and fr give
     * EUR, ru gives RUB, and any other language gets the currency of the default locale's country.
     */
    public static Currency getCurrency() {
        Currency currency;
        try {
            currency = Locale.getDefault().getLanguage().equals(LanguageCommon.LANGUAGE_ENGLISH_CODE) ?
                    Currency.getInstance("USD") : Locale.getDefault().getLanguage().equals(
                    LanguageCommon.LANGUAGE_VIETNAMESE_CODE) ? Currency.getInstance("VND") :
                    Locale.getDefault().getLanguage().equals(LanguageCommon.LANGUAGE_SPANISH_CODE) ?
                            Currency.getInstance("EUR") : Locale.getDefault().getLanguage().equals(
                            LanguageCommon.LANGUAGE_PORTUGUESE_CODE) ? Currency.getInstance("EUR")
                            : Locale.getDefault().getLanguage().equals(
                            LanguageCommon.LANGUAGE_FRENCH_CODE)
                    ? Currency.getInstance("EUR") : Locale.getDefault().getLanguage().equals(
                            LanguageCommon.LANGUAGE_RUSSIAN_CODE)
                    ? Currency.getInstance("RUB") : Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            // Currency.getInstance(Locale) throws IllegalArgumentException when the default locale
            // has no supported country, such as a language-only locale, so the currency of
            // Locale.US is used instead.
            try {
                currency = Currency.getInstance(Locale.US);
            } catch (IllegalArgumentException e2) {
                currency = Currency.getInstance(Locale.CANADA);
            }
        }
        return currency;
    }

    public static double convertMoney(String money) {
        try {
            // Removes ₫, đ, $ and the grouping commas, keeping formatMoney's decimal point, e.g.
            // "1,234,567.50 ₫" becomes 1234567.5. Text still unparseable afterwards returns 0;
            // null is not caught.
            money = money.replaceAll("[₫,đ$]", "");
            return Double.parseDouble(money);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0d;
    }

    /**
     * Prints to standard output; for an unsupported locale Currency.getInstance throws
     * IllegalArgumentException, and nothing here catches it.
     */
    public static void displayCurrencyInfoForLocale(Locale locale)
    {
        System.out.println("Locale: " + locale.getDisplayName());
        Currency currency = Currency.getInstance(locale);
        System.out.println("Currency Code: " + currency.getCurrencyCode());
        System.out.println("Symbol: " + currency.getSymbol());
        System.out.println("Default Fraction Digits: " + currency.getDefaultFractionDigits());
        System.out.println();
    }
}
