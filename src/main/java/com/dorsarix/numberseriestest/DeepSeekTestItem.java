/*
 * Holds one test question: description, shown sequence, expected numeric solutions read in order
 * when scoring, user answers, pattern.
 */
package com.dorsarix.numberseriestest;

import java.util.ArrayList;

public class DeepSeekTestItem {
    public String description;
    public ArrayList<String> sequence= new ArrayList<String>();
    public ArrayList<Double> solution=new ArrayList<Double>();
    public ArrayList<String> userSolution=new ArrayList<>();
    public String pattern;
    
}
