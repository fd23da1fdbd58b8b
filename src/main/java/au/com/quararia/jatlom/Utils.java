package au.com.quararia.jatlom;

/**
 * Equality helpers for the descriptors' equals methods.
 */
class Utils
{
	/*
	 * Prevent creation: the class has only static members.
	 */
	private Utils()
	{
	}

	/**
	 * Returns whether two objects, either of which may be null, are equal.
	 * 
	 * @param a The first object.
	 * @param b The second object.
	 * @return <code>true</code> if both are null or <code>a.equals(b)</code>
	 */
	static boolean areObjectsEqual(Object a, Object b)
	{
		if (a == null)
			return (b == null);
		
		return (b != null) && a.equals(b);
	}

	/**
	 * Returns whether two arrays, either of which may be null, hold equal elements in the same order.
	 * 
	 * @param a The first array.
	 * @param b The second array.
	 * @return <code>true</code> if both are null, or they have the same length and equal elements
	 */
	static boolean areArraysEqual(Object[] a, Object[] b)
	{
		if ((a == null) || (b == null))
			return (a == b);
		if (a.length != b.length)
			return false;
		
		for (int i = 0; i < a.length; i++)
		{
			if (!areObjectsEqual(a[i], b[i]))
				return false;
		}
		
		return true;
	}
}
