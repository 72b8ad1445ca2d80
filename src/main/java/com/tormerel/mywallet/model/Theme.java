/*
 * Holds the colors, logo and flags of a UI theme, and implements Android's Parcelable so it can be
 * flattened into a Parcel and rebuilt. writeToParcel writes ten values in a fixed order, and the
 * Parcel constructor reads them back in that same order. Changing, adding or reordering fields
 * means editing both methods the same way, or the values land in the wrong fields when read back.
 * CREATOR is the entry point Android uses to rebuild instances.
 */
package com.tormerel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Theme implements Parcelable {
    private String id;
    private String name;
    //backgroundcolor
    private String background_color;
    private String background_title;
    private String text_color_title;
    private String bg_color_tab_normal;
    private String bg_color_tab_selected;
    private String logo;

    /**
     * Defaults to false for themes built with the no-arg constructor; the Parcel constructor
     * overwrites it from the stored byte.
     */
    private boolean themeCustom = false;
    private int type;
    /**
     * Gives each new theme a fresh random UUID string as its id and fills the colors, logo and
     * type with fixed defaults; name is left null.
     */
    public Theme(){
        id = UUID.randomUUID().toString();
        background_color = "#202423";
        background_title = "#D20028";
        text_color_title = "#ffffff";
        bg_color_tab_normal = "#D23E5A";
        bg_color_tab_selected = "#D20028";
        logo = "eyes.png";
        type = 0;
    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them; readString returns null for
     * a string that was written as null, so a null name survives the trip.
     */
    protected Theme(Parcel in) {
        id = in.readString();
        name = in.readString();
        background_color = in.readString();
        background_title = in.readString();
        text_color_title = in.readString();
        bg_color_tab_normal = in.readString();
        bg_color_tab_selected = in.readString();
        logo = in.readString();
        // Any nonzero byte counts as true; writeToParcel writes only 1 or 0.
        themeCustom = in.readByte() != 0;
        type = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThemeCustom(boolean themeCustom) {
        this.themeCustom = themeCustom;
    }

    public boolean isThemeCustom() {
        return themeCustom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is no setter for id, so it keeps the UUID from the constructor or the value read from
     * a Parcel.
     */
    public String getId() {
        return id;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getBackground_title() {
        return background_title;
    }

    public void setBackground_title(String background_title) {
        this.background_title = background_title;
    }

    public String getText_color_title() {
        return text_color_title;
    }

    public void setText_color_title(String text_color_title) {
        this.text_color_title = text_color_title;
    }

    public String getBg_color_tab_normal() {
        return bg_color_tab_normal;
    }

    public void setBg_color_tab_normal(String bg_color_tab_normal) {
        this.bg_color_tab_normal = bg_color_tab_normal;
    }

    public String getBg_color_tab_selected() {
        return bg_color_tab_selected;
    }

    public void setBg_color_tab_selected(String bg_color_tab_selected) {
        this.bg_color_tab_selected = bg_color_tab_selected;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten values in order: eight strings, then themeCustom as one byte, then type as an
     * int. The Parcel constructor depends on that exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(background_color);
        dest.writeString(background_title);
        dest.writeString(text_color_title);
        dest.writeString(bg_color_tab_normal);
        dest.writeString(bg_color_tab_selected);
        dest.writeString(logo);
        // Parcel has no boolean writer used here, so true becomes 1 and false becomes 0.
        dest.writeByte((byte) (themeCustom ? 1 : 0));
        dest.writeInt(type);
    }
    /**
     * Android looks up this static CREATOR field by name to rebuild Theme objects from a Parcel.
     */
    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
