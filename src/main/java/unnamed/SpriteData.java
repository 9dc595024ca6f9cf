package unnamed;

import java.io.DataInputStream;

public class SpriteData {
	public int width;
	public int height;
	public int transparentColor;
	public int offsetX;
	public int offsetY;
	public byte frameType;
	public int cropX;
	public int cropY;
	public byte[][] pixels;

	/**
	 * Every field is reset first, so a failed read leaves defaults rather than values from an
	 * earlier image. Errors are logged, never thrown.
	 */
	public void readImage(DataInputStream din, int desiredLength) {
		this.pixels = null;
		this.header = null;
		this.width = 0;
		this.height = 0;
		this.transparentColor = -1;
		this.offsetX = 0;
		this.offsetY = 0;
		this.frameType = 0;
		this.cropX = -1;
		this.cropY = -1;
		this.dataStart = -1;

		try {
			this.width = din.readUnsignedByte();
			// read user data
			int userDataLength = din.readByte();
			if (userDataLength > 0) {
				this.header = new byte[userDataLength];
				din.readFully(this.header);
				// Each tag byte is followed by its own payload; tag 5 records where data starts
				// and ends parsing.
				for (int i = 0; i < userDataLength; ) {
					switch (this.header[i++]) {
					case 0:
						this.transparentColor = ByteIo.readUnsignedByte(this.header, i++);
						break;
					case 3:
						this.cropX = ByteIo.readInt(this.header, i);
						i += 4;
						this.cropY = ByteIo.readInt(this.header, i);
						i += 4;
						break;
					case 2:
						this.offsetX = ByteIo.readInt(this.header, i);
						i += 4;
						this.offsetY = ByteIo.readInt(this.header, i);
						i += 4;
						this.frameType = 2;
						break;
					case 1:
						this.offsetX = ByteIo.readInt(this.header, i);
						i += 4;
						this.offsetY = ByteIo.readInt(this.header, i);
						i += 4;
						this.frameType = 1;
						break;
					case 5:
						this.dataStart = i;
						i = userDataLength;
						break;
					case 4:
						// height is present in the user data
						this.height = ByteIo.readUnsignedByte(this.header, i++);
						break;
					}
				}
			}

			if (this.height == 0) {
				if (desiredLength <= 0) {
					throw new Exception("length not specified and no height in user data!");
				}
				// Example: desiredLength 41, no user data, width 8 gives (41 - 1 - 0) / 8 = 5
				// rows.
				this.height = (desiredLength - 1 - userDataLength) / this.width;
			}

			this.pixels = new byte[this.height][this.width];
			for (int i = 0; i < this.height; i++) {
				din.readFully(this.pixels[i]);
			}
		} catch (Exception e) {
			Log.showError("error reading image - " + e);
		}
	}

	public byte[] header;
	public int dataStart;
}
