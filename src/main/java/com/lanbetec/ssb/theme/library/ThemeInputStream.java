package com.lanbetec.ssb.theme.library;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads a theme file (icons.bin, backgrounds.bin, toggles.bin). The themes folder lies on shared
 * storage, so only the three theme classes are let in: no other class is made while reading.
 */
public class ThemeInputStream extends ObjectInputStream {

	public ThemeInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		if (!name.equals(ThemeIcons.class.getName()) && !name.equals(ThemeBackgrounds.class.getName())
				&& !name.equals(ThemeToggles.class.getName()))
			throw new InvalidClassException(name, "not a theme class");
		return super.resolveClass(desc);
	}
}
