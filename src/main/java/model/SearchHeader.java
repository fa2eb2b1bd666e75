package model;

public class SearchHeader {
    public int count;
    public String title;
}
