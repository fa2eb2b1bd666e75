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

	/** Pair itself is not Serializable and has no no-argument constructor, so the parts are written in a Form that reads back as a pair. */
	private Object writeReplace()
	{
		return new Form(first, second);
	}

	private static class Form implements Serializable
	{
		private final Serializable first, second;

		Form(Serializable first, Serializable second)
		{
			this.first = first;
			this.second = second;
		}

		private Object readResolve()
		{
			return new SerializablePair<>(first, second);
		}
	}
}
