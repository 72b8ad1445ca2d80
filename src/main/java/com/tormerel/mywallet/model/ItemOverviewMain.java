/*
 * Groups the data for one overview item: a type, an amount, a count, and lists of compartments,
 * notes and cards. Each constructor fills a different subset and leaves the rest at null or 0, so
 * a caller must set any list it later reads, or be ready for null. The setters store the reference
 * they are given, not a copy, so changes made to the list elsewhere show through these getters.
 */
package com.tormerel.mywallet.model;

import java.util.List;

public class ItemOverviewMain {
    private double amout;
    private int TypeCard;
    private int count;
    private List<Compartment> listCompartment;
    private List<Note> listNote;
    private List<Card> listCard;


    /**
     * Sets only TypeCard; all three lists stay null and amout and count stay 0.
     */
    public ItemOverviewMain(int typeCard) {
        TypeCard = typeCard;
    }

    public List<Compartment> getListCompartment() {
        return listCompartment;
    }

    public void setListCompartment(List<Compartment> listCompartment) {
        this.listCompartment = listCompartment;
    }

    public List<Note> getListNote() {
        return listNote;
    }

    public void setListCard(List<Card> listCard) {
        this.listCard = listCard;
    }

    public void setListNote(List<Note> listNote) {
        this.listNote = listNote;
    }

    /**
     * Sets the type, notes and cards; listCompartment stays null, and amout and count stay 0.
     */
    public ItemOverviewMain(int typeCard, List<Note> listNote, List<Card> listCard) {
        TypeCard = typeCard;
        this.listNote = listNote;
        this.listCard = listCard;
    }

    /**
     * Leaves every field at its default, so TypeCard is 0 and every list is null.
     */
    public ItemOverviewMain() {
    }

    public List<Card> getListCard() {
        return listCard;
    }

    public int getTypeCard() {
        return TypeCard;
    }

    public void setTypeCard(int typeCard) {
        TypeCard = typeCard;
    }

    public void setAmout(double amout) {
        this.amout = amout;
    }

    public double getAmout() {
        return amout;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
