package jeus.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * CompoundEnumeration enumerates all elements of the given enumerations in
 * turn: those of the first, then those of the next.
 */
public class CompoundEnumeration implements Enumeration {
	private Enumeration[] enums;
	private int index = 0;

	public CompoundEnumeration(Enumeration[] enums) {
		this.enums = enums;
	}

	public boolean hasMoreElements() {
		while (index < enums.length) {
			if (enums[index].hasMoreElements()) {
				return true;
			}
			index++;
		}
		return false;
	}

	public Object nextElement() {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		return enums[index].nextElement();
	}
}
