/*
 * Records one answer state: a position, selected option indexes, an optional typed input and a
 * sent flag.
 */
package com.talranor.demo.models;

import java.util.ArrayList;

public class QuizSelectedData {
    /**
     * Public and handed out directly by getArrSelectedOption, so callers can change the stored
     * selection.
     */
    public ArrayList<Integer> arrSelectedOption = new ArrayList<>();
    public int intPosition;
    String strInputOption;
    Boolean isSentToService;



    /**
     * addAll copies the given indexes into this object's own list, so later changes to the
     * caller's list are not seen here. A null list throws NullPointerException.
     */
    public QuizSelectedData(int position, ArrayList<Integer> arrSelectedOption, String strInputOption,Boolean sentToService) {
        this.intPosition = position;
        this.arrSelectedOption.addAll(arrSelectedOption);
        this.strInputOption = strInputOption;
        this.isSentToService = sentToService;
    }

    public ArrayList<Integer> getArrSelectedOption() {
        return arrSelectedOption;
    }

    public String getStrInputOption() {
        return strInputOption;
    }

    /**
     * Returns a Boolean that may be null; unboxing it straight into a boolean throws
     * NullPointerException.
     */
    public Boolean getIsSentToService() {
        return isSentToService;
    }


}
