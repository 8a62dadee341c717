/*
 * Holds one styled piece of text to print, with its content, font size, bold, italic, alignment,
 * line break, line height and indents, and carries it across Binder as a Parcelable inside
 * printItems' typed list. Each longer constructor sets one more leading field and leaves the rest
 * at their defaults. writeToParcel and the Parcel constructor must list the fields in the same
 * order and form.
 */
package com.velrorio.cloudpos.aidl.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A printing object that holds all the required attributes of a piece of text
 * to be printed
 */
public class PrintItemObj implements Parcelable
{
	public enum ALIGN
	{
		LEFT, CENTER, RIGHT
	}

	private String content = null;

	/**
	 * Kept when the constructor takes no fontSize argument.
	 */
	private int fontSize = 8;

	private boolean bold = false;

	/**
	 * Public, so it can be reassigned after construction. The constructors that take an ALIGN
	 * store it as given, including null, which writeValue and readValue carry across as null.
	 */
	public ALIGN align = ALIGN.LEFT;

	private boolean italic = false;

	private boolean newLine = true;

	/**
	 * Default 29 applies to constructors without a lineHeight argument. Those that take one raise
	 * any value below 26 to 26, so 20 becomes 26 while 30 stays 30. The Parcel constructor applies
	 * no minimum.
	 */
	private int lineHeight = 29;

	private int leftIndent = 0;

	private int rightIndent = 0;

	public PrintItemObj(String content)
	{
		this.content = content;
	}

	public PrintItemObj(String content, int fontSize)
	{
		this.content = content;
		this.fontSize = fontSize;
	}

	public PrintItemObj(String content, int fontSize, boolean bold)
	{
		this.content = content;
		this.fontSize = fontSize;
		this.bold = bold;
	}

	public PrintItemObj(String content, int fontSize, boolean bold, ALIGN align)
	{
		this.content = content;

		this.fontSize = fontSize;

		this.bold = bold;

		this.align = align;
	}

	public PrintItemObj(String content, int fontSize, boolean bold, ALIGN align, boolean italic)
	{
		this.content = content;

		this.fontSize = fontSize;

		this.bold = bold;

		this.align = align;

		this.italic = italic;
	}

	public PrintItemObj(String content, int fontSize, boolean bold, ALIGN align, boolean italic, boolean newLine)
	{
		this.content = content;

		this.fontSize = fontSize;

		this.bold = bold;

		this.align = align;

		this.italic = italic;

		this.newLine = newLine;
	}

	public PrintItemObj(String content, int fontSize, boolean bold, ALIGN align, boolean italic, boolean newLine, int lineHeight)
	{
		this.content = content;

		this.fontSize = fontSize;

		this.bold = bold;

		this.align = align;

		this.italic = italic;

		this.newLine = newLine;

		this.lineHeight = lineHeight;

		if (lineHeight < 26)
		{
			this.lineHeight = 26;
		}
	}

	public PrintItemObj(String content, int fontSize, boolean bold, ALIGN align, boolean italic, boolean newLine, int lineHeight, int leftIndent)
	{
		this.content = content;

		this.fontSize = fontSize;

		this.bold = bold;

		this.align = align;

		this.italic = italic;

		this.newLine = newLine;

		this.lineHeight = lineHeight;

		if (lineHeight < 26)
		{
			this.lineHeight = 26;
		}

		this.leftIndent = leftIndent;
	}

	public PrintItemObj(String content, int fontSize, boolean bold, ALIGN align, boolean italic, boolean newLine, int lineHeight, int leftIndent, int rightIndent)
	{
		this.content = content;

		this.fontSize = fontSize;

		this.bold = bold;

		this.align = align;

		this.italic = italic;

		this.newLine = newLine;

		this.lineHeight = lineHeight;

		if (lineHeight < 26)
		{
			this.lineHeight = 26;
		}

		this.leftIndent = leftIndent;

		this.rightIndent = rightIndent;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(content);
		dest.writeInt(fontSize);
		// The three booleans and the enum go through writeValue, which writes a type tag before
		// each value and writes the enum in serialized form. The reader must therefore use
		// readValue for these four fields, not readInt.
		dest.writeValue(bold);
		dest.writeValue(align);
		dest.writeValue(italic);
		dest.writeValue(newLine);
		dest.writeInt(lineHeight);
		dest.writeInt(leftIndent);
		dest.writeInt(rightIndent);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<PrintItemObj> CREATOR = new Parcelable.Creator<PrintItemObj>()
	{
		@Override
		public PrintItemObj createFromParcel(Parcel source)
		{
			// Rebuilds the item through the Parcel constructor below.
			return new PrintItemObj(source);
		}

		@Override
		public PrintItemObj[] newArray(int size)
		{
			return null;
		}
	};

	/**
	 * Reads the fields in the exact order writeToParcel wrote them. The Boolean casts unbox into
	 * the primitive fields, and align takes whatever enum value was written.
	 */
	public PrintItemObj(Parcel in)
	{
		content = in.readString();
		fontSize = in.readInt();
		bold = (Boolean) in.readValue(Boolean.class.getClassLoader());
		align = (ALIGN) in.readValue(ALIGN.class.getClassLoader());
		italic = (Boolean) in.readValue(Boolean.class.getClassLoader());
		newLine = (Boolean) in.readValue(Boolean.class.getClassLoader());
		lineHeight = in.readInt();
		leftIndent = in.readInt();
		rightIndent = in.readInt();
	}
}
