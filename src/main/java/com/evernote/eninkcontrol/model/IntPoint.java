/*
 * Mutable integer point whose equality compares x and y.
 */
package com.evernote.eninkcontrol.model;

public class IntPoint
{
    public int x=0;
    public int y=0;

    public IntPoint(){
    }

    @Override
    public boolean equals(Object obj) {
        // A non-IntPoint argument throws ClassCastException here; null yields false.
        IntPoint o2 = (IntPoint) obj;
        if( o2 != null && this.x == o2.x && this.y == o2.y )
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Bitwise OR, so (1,2) and (3,0) both hash to 3.
        return ( x | y );
    }

    public IntPoint( int x, int y ){
        this.x = x;
        this.y = y;
    }

    public IntPoint( IntPoint ip ){
        this.x = ip.x;
        this.y = ip.y;
    }
}
