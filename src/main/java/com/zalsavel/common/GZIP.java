/*
 * inflate checks the gzip header and skips its optional fields. It then sizes the output from the
 * trailer's length field and has inflateBlocks read blocks until the one marked last. Each block
 * goes to stored, fixed or dynamic. The two Huffman kinds build canonical codes and run codes,
 * which appends literals and back-references to out through put. All readers share the
 * least-significant-bit-first bit reader held in bitBuf and bitCnt, and inPos.
 */
package com.zalsavel.common;

import java.io.IOException;

/**
 * Decodes gzip data (RFC 1952) holding one deflate stream (RFC 1951), since CLDC has no
 * java.util.zip. Stored, fixed-Huffman and dynamic-Huffman blocks are handled. Huffman codes are
 * decoded bit by bit from their canonical form (count of codes per length, symbols in code order).
 */
public class GZIP {
	/**
	 * Indexed by length symbol minus 257. Symbol 265 is index 8: base 11 plus one extra bit, so
	 * the length is 11 or 12.
	 */
	private static final int[] LEN_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
			35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LEN_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3,
			3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	/**
	 * Indexed by the distance symbol. Symbol 4 has base 5 and one extra bit, so the distance is 5
	 * or 6.
	 */
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129,
			193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7,
			8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	// The order in which a dynamic block lists the code-length code lengths.
	private static final int[] CL_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2,
			14, 1, 15 };

	/**
	 * Bits of the gzip FLG byte (header byte 3) that announce optional header fields.
	 */
	private static final int FHCRC = 2;
	private static final int FEXTRA = 4;
	private static final int FNAME = 8;
	private static final int FCOMMENT = 16;

	private byte[] in;
	private int inPos;
	/**
	 * Holds the bitCnt not-yet-used bits of the current input byte, lowest first. After any bits()
	 * call fewer than 8 remain.
	 */
	private int bitBuf;
	private int bitCnt;
	/**
	 * Grows by doubling in put; outLen counts the bytes written so far.
	 */
	private byte[] out;
	private int outLen;

	/** A canonical Huffman code: count[len] codes of each length, symbols in code order. */
	private static class Huffman {
		/**
		 * Indexed by code length 0 to 15, since deflate codes are at most 15 bits long.
		 */
		int[] count = new int[16];
		int[] symbol;

		/**
		 * lengths[off] to lengths[off + n - 1] give each symbol's code length, where 0 means the
		 * symbol is unused. Example: lengths A=2, B=1, C=3, D=3 give count[1]=1, count[2]=1 and
		 * count[3]=2, and symbol becomes B, A, C, D for the codes 0, 10, 110 and 111.
		 */
		Huffman(int[] lengths, int off, int n) {
			symbol = new int[n];
			for (int i = 0; i < n; i++) {
				count[lengths[off + i]]++;
			}
			// Unused symbols were counted under length 0. Zeroing that count keeps them from
			// taking a slot or shifting the offsets.
			count[0] = 0;
			int[] offs = new int[16];
			// offs[len] is where the symbols of length len start in symbol; it is the sum of the
			// counts of all shorter lengths.
			for (int len = 1; len < 15; len++) {
				offs[len + 1] = offs[len] + count[len];
			}
			for (int i = 0; i < n; i++) {
				if (lengths[off + i] != 0) {
					symbol[offs[lengths[off + i]]++] = i;
				}
			}
		}
	}

	/**
	 * A non-positive size hint falls back to 1024, so out is never empty and doubling in put
	 * always grows it.
	 */
	private GZIP(byte[] in, int pos, int sizeHint) {
		this.in = in;
		this.inPos = pos;
		out = new byte[sizeHint > 0 ? sizeHint : 1024];
	}

	/**
	 * The decompressed bytes of gzip data; null for null.
	 * 
	 * @throws IOException for data that is not gzip or is cut short
	 */
	public static byte[] inflate(byte[] data) throws IOException {
		if (data == null) {
			return null;
		}
		// 18 bytes is the 10-byte header plus the 8-byte trailer. Compression method 8 is deflate.
		if (data.length < 18 || (data[0] & 0xFF) != 0x1F || (data[1] & 0xFF) != 0x8B || data[2] != 8) {
			throw new IOException("gzip: not gzip data");
		}
		int flg = data[3] & 0xFF;
		int pos = 10;
		if ((flg & FEXTRA) != 0) {
			// FEXTRA is a 2-byte little-endian length XLEN followed by that many bytes, all
			// skipped.
			pos += 2 + ((data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8));
		}
		if ((flg & FNAME) != 0) {
			while (pos < data.length && data[pos] != 0) {
				pos++;
			}
			// Steps past the zero byte that ends the string.
			pos++;
		}
		if ((flg & FCOMMENT) != 0) {
			while (pos < data.length && data[pos] != 0) {
				pos++;
			}
			pos++;
		}
		if ((flg & FHCRC) != 0) {
			pos += 2;
		}
		// The trailer's last int is the length (mod 2^32); it sizes the buffer.
		int size = readIntLE(data, data.length - 4);
		// Example: a trailer length of 5000 gives a 5000-byte buffer that is returned without a
		// copy. A length of 0, a negative length, or one of 16 MiB or more falls back to four
		// times the input size, and put grows the buffer as needed.
		GZIP z = new GZIP(data, pos, (size > 0 && size < (16 << 20)) ? size : data.length * 4);
		z.inflateBlocks();
		// An exact fit is returned as it is; otherwise the filled part is copied into an array of
		// exactly outLen bytes.
		if (z.out.length == z.outLen) {
			return z.out;
		}
		byte[] result = new byte[z.outLen];
		System.arraycopy(z.out, 0, result, 0, z.outLen);
		return result;
	}

	private static int readIntLE(byte[] d, int p) {
		return (d[p] & 0xFF) | ((d[p + 1] & 0xFF) << 8) | ((d[p + 2] & 0xFF) << 16)
				| ((d[p + 3] & 0xFF) << 24);
	}

	/** need (0 to 16) bits, least significant first. */
	private int bits(int need) throws IOException {
		// Whole bytes are added above the bits already buffered. Example: bitBuf 0b101 with bitCnt
		// 3 and need 5 reads one byte b, forms 0b101 | b << 3, returns the low 5 bits and keeps
		// the 6 left over. bits(0) returns 0 without reading.
		int val = bitBuf;
		while (bitCnt < need) {
			if (inPos >= in.length) {
				throw new IOException("gzip: data cut short");
			}
			val |= (in[inPos++] & 0xFF) << bitCnt;
			bitCnt += 8;
		}
		bitBuf = val >>> need;
		bitCnt -= need;
		return val & ((1 << need) - 1);
	}

	private void put(int b) {
		if (outLen == out.length) {
			byte[] bigger = new byte[out.length * 2];
			System.arraycopy(out, 0, bigger, 0, outLen);
			out = bigger;
		}
		out[outLen++] = (byte) b;
	}

	private void inflateBlocks() throws IOException {
		int last;
		do {
			// Each block header is one last-block bit followed by a two-bit type, read lowest bit
			// first.
			last = bits(1);
			int type = bits(2);
			if (type == 0) {
				stored();
			} else if (type == 1) {
				fixed();
			} else if (type == 2) {
				dynamic();
			} else {
				throw new IOException("gzip: bad block type");
			}
		} while (last == 0);
	}

	private void stored() throws IOException {
		// A stored block starts at a byte boundary.
		bitBuf = 0;
		bitCnt = 0;
		// LEN is stored little-endian.
		int len = (in[inPos] & 0xFF) | ((in[inPos + 1] & 0xFF) << 8);
		// The next two bytes are len's complement.
		inPos += 4;
		for (int i = 0; i < len; i++) {
			put(in[inPos++]);
		}
	}

	private void fixed() throws IOException {
		int[] lengths = new int[288 + 30];
		for (int i = 0; i < 288; i++) {
			// These are the fixed code lengths of deflate: literals 0 to 143 use 8 bits, 144 to
			// 255 use 9, 256 to 279 use 7 and 280 to 287 use 8. All 30 distance codes use 5 bits.
			lengths[i] = (i < 144) ? 8 : (i < 256) ? 9 : (i < 280) ? 7 : 8;
		}
		for (int i = 0; i < 30; i++) {
			lengths[288 + i] = 5;
		}
		codes(new Huffman(lengths, 0, 288), new Huffman(lengths, 288, 30));
	}

	private void dynamic() throws IOException {
		// These are HLIT, HDIST and HCLEN, with the offsets deflate defines (+257, +1, +4).
		int nlen = bits(5) + 257;
		int ndist = bits(5) + 1;
		int ncode = bits(4) + 4;
		int[] lengths = new int[nlen + ndist];
		int[] clLengths = new int[19];
		for (int i = 0; i < ncode; i++) {
			// Code-length codes that are not listed keep length 0 and so take no slot in cl.
			clLengths[CL_ORDER[i]] = bits(3);
		}
		Huffman cl = new Huffman(clLengths, 0, 19);
		int i = 0;
		while (i < nlen + ndist) {
			int sym = decode(cl);
			// Symbols 0 to 15 are lengths themselves. 16 repeats the previous length 3 to 6 times,
			// 17 writes 3 to 10 zeros and 18 writes 11 to 138 zeros; for example 18 with extra
			// bits 20 writes 31 zeros.
			if (sym < 16) {
				lengths[i++] = sym;
				continue;
			}
			int len = 0;
			int repeat;
			if (sym == 16) {
				// Repeat runs may cross from the literal/length part into the distance part, which
				// is why both share one lengths array.
				len = lengths[i - 1];
				repeat = 3 + bits(2);
			} else if (sym == 17) {
				repeat = 3 + bits(3);
			} else {
				repeat = 11 + bits(7);
			}
			while (repeat-- > 0) {
				lengths[i++] = len;
			}
		}
		// The shared array is then split, with the first nlen entries for literal/length and the
		// next ndist entries for distance.
		codes(new Huffman(lengths, 0, nlen), new Huffman(lengths, nlen, ndist));
	}

	/**
	 * Reads the code one bit at a time, from its most significant bit. first is the first code of
	 * the current length, and index counts the symbols of all shorter lengths. With the table B=0,
	 * A=10, C=110, D=111, the bits 1, 1, 0 fail at lengths 1 and 2 and then give symbol[2 + 0] = C
	 * at length 3.
	 */
	private int decode(Huffman h) throws IOException {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++) {
			code |= bits(1);
			int count = h.count[len];
			if (code - first < count) {
				return h.symbol[index + (code - first)];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		throw new IOException("gzip: bad code");
	}

	/** Literals and length/distance pairs up to the end-of-block symbol 256. */
	private void codes(Huffman lenCode, Huffman distCode) throws IOException {
		while (true) {
			int sym = decode(lenCode);
			if (sym < 256) {
				put(sym);
			} else if (sym == 256) {
				return;
			} else {
				// Length symbols 257 to 285 become indices 0 to 28 into LEN_BASE and LEN_EXTRA.
				sym -= 257;
				int len = LEN_BASE[sym] + bits(LEN_EXTRA[sym]);
				int dsym = decode(distCode);
				int dist = DIST_BASE[dsym] + bits(DIST_EXTRA[dsym]);
				// Byte by byte, because the copy may overlap what it writes.
				int from = outLen - dist;
				// Example: after writing 'a', dist 1 with len 4 writes "aaaa", because each put
				// makes the next source byte available.
				for (int k = 0; k < len; k++) {
					put(out[from + k]);
				}
			}
		}
	}
}
