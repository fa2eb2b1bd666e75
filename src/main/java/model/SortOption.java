package model;

public class SortOption {
    public int priority;
    public String key;
    public boolean enabled;
    public int retryCount = 0;
}
