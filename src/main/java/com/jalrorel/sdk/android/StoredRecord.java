/*
 * Record whose six fields are written to and read from data streams in one fixed order, with each
 * string passed through a Globals marker conversion.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StoredRecord
	extends RecordBase
{

	public StoredRecord(int id, String name, String codeVersion, String dataVersion, long version, String context)
	{
		this.id = id;
		this.name = name;
		this.codeVersion = codeVersion;
		this.dataVersion = dataVersion;
		this.version = version;
		this.context = context;
	}

	public static final StoredRecord read(DataInputStream in)
		throws IOException
	{
		// Arguments are evaluated left to right, so the reads follow write's order exactly: int,
		// three UTF strings, long, UTF. Any change must be made in both methods.
		return new StoredRecord(in.readInt(), Globals.nullIfMarker(in.readUTF()), Globals.nullIfMarker(in.readUTF()),
				Globals.nullIfMarker(in.readUTF()), in.readLong(), Globals.nullIfMarker(in.readUTF()));
	}

	public void write(DataOutputStream out)
		throws IOException
	{
		out.writeInt(this.id);
		out.writeUTF(Globals.toMarker(this.name));
		out.writeUTF(Globals.toMarker(this.codeVersion));
		out.writeUTF(Globals.toMarker(this.dataVersion));
		out.writeLong(this.version);
		out.writeUTF(Globals.toMarker(this.context));
	}

}
