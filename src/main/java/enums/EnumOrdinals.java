package enums;

/**
 * Index of an enum constant in its values() array for the constant numbered from 1, as switch
 * maps over enum constants look it up (constant 1 is at index 0).
 */
public final class EnumOrdinals {

    private EnumOrdinals() {
    }

    public static int ordinalOf(int position) {
        return position - 1;
    }
}
