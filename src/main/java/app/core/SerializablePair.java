package app.core;

import android.util.Pair;

import java.io.Serializable;

/**
 * Both parts must be Serializable so the pair can be serialized as a whole.
 */
public class SerializablePair<F extends Serializable,S extends Serializable> extends Pair<F,S> implements Serializable 
{
	public SerializablePair(F first, S second) 
	{
		super(first, second);
	}
}
