/*
 * Builds and reads a byte header that stores a password and a security-question answer, each XORed
 * with a fixed repeating key, plus one question-number byte. makeHeader encodes the strings into
 * the layout. Both parseHeader overloads check the signature and lengths and split the bytes back
 * into fields, and the getters XOR the stored bytes again to recover the text. The layout is four
 * signature bytes, a password length byte, a byte equal to answer length plus one, the password
 * bytes, the question byte and the answer bytes.
 */
package com.belvelix.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Belvelix Link Cloud Header
 * 
 *         <pre>
 * File structure:
 * ILCHeader:
 * [HEADER_SIGNATURE(4bytes)][xorPassword length(1bytes)][xorAnswer length(1bytes)]
 * [xorPassword][SecurityQuestionNumber(1bytes)][xorAnswer]
 *         </pre>
 */
public final class ILCHeader {

	/** minimum header size */
	public static final int MIN_LEN = 10;
	public static final byte[] EN_SIGNATURE = { 0x04, 0x05, 0x02, 0x17 };

	private byte[] bHeader_;
	private byte[] encPasswd_;
	private byte[] encAnswer_;
	private byte questionSN_;

	static private final String KEY_XOR = "imationlinkimationcenter";

	public static class ILHeaderInitError extends Exception {

		private static final long serialVersionUID = 1L;

		public ILHeaderInitError() {
			super();
		}

		public ILHeaderInitError(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public ILHeaderInitError(String detailMessage) {
			super(detailMessage);
		}

		public ILHeaderInitError(Throwable throwable) {
			super(throwable);
		}

	}

	/**
	 * Create ILCHeader from given byte-array
	 * @throws ILHeaderInitError
	 */
	static public ILCHeader parseHeader(byte[] value) throws ILHeaderInitError {
		ILCHeader header = new ILCHeader(value);
		return header;
	}

	/**
	 * @param password - password
	 * @param questionSN - security question serial number
	 * @param userAnswer - user's answer
	 * @throws ILHeaderInitError
	 */
	static public ILCHeader makeHeader(String password, int questionSN,
									   String userAnswer) throws ILHeaderInitError {
		ILCHeader header = new ILCHeader(password, questionSN, userAnswer);
		return header;
	}

	static public boolean isMySignature(byte[] signature) {
		return Arrays.equals(signature, EN_SIGNATURE);
	}

	static public ILCHeader parseHeader(FileInputStream fis)
			throws IOException, ILHeaderInitError {
		byte[] bHeader = new byte[4];
		int readed = fis.read(bHeader);
		// Fails on a short read or a wrong signature before any length byte is read.
		if (readed != bHeader.length || !isMySignature(bHeader))
			throw new ILHeaderInitError("Wrong data length.", null);

		int lenPass = fis.read();
		if (lenPass <= 0)
			throw new ILHeaderInitError("Wrong data length.", null);

		int lenQA = fis.read();
		if (lenQA <= 0)
			throw new ILHeaderInitError("Wrong data length.", null);

		// The second length byte already counts the question-number byte, so lenPass + lenQA
		// covers the password, the question byte and the answer.
		byte[] bPassAQ = new byte[lenPass + lenQA];
		int mark = 0;
		// Reads until the buffer is full or the stream ends; once mark equals the length, a
		// zero-length read returns 0 and the mark check ends the loop.
		do {
			readed = fis.read(bPassAQ, mark, bPassAQ.length - mark);
			if (readed == -1 || mark >= bPassAQ.length)
				break;
			mark += readed;
		} while (true);

		if (mark != bPassAQ.length)
			throw new ILHeaderInitError("Wrong data length.", null);

		// Rebuilds the full header, the 6 fixed bytes plus the rest, so the byte-array constructor
		// applies the same checks as parseHeader(byte[]).
		byte[] value = new byte[bPassAQ.length + 6];
		for (int i = 0; i < bHeader.length; ++i)
			value[i] = bHeader[i];
		int idx = bHeader.length;
		value[idx++] = (byte) (lenPass & 0xff);
		value[idx++] = (byte) (lenQA & 0xff);
		for (int i = 0; i < bPassAQ.length; ++i)
			value[idx++] = bPassAQ[i];

		return new ILCHeader(value);
	}

	private ILCHeader(byte[] value) throws ILHeaderInitError {
		if (value.length < MIN_LEN)
			throw new ILHeaderInitError("Wrong data length.", null);
		byte[] signture = Arrays.copyOfRange(value, 0, 4);
		if (!Arrays.equals(signture, EN_SIGNATURE))
			throw new ILHeaderInitError("Bad Signature.", null);
		byte lenPass = value[4];
		byte lenQA = value[5];
		// Example: a 2-byte password and a 3-byte answer give length bytes 2 and 4 and a total of
		// 2 + 4 + 6 = 12 bytes; the password is bytes 6-7, the question number is byte 8 and the
		// answer is bytes 9-11.
		if (lenPass + lenQA + 6 != value.length)
			throw new ILHeaderInitError("Wrong data length.", null);
		encPasswd_ = Arrays.copyOfRange(value, 6, 6 + lenPass);
		questionSN_ = value[6 + lenPass];
		// The end index subtracts one because lenQA includes the question-number byte already
		// taken at 6 + lenPass.
		encAnswer_ = Arrays.copyOfRange(value, 7 + lenPass,
				7 + lenPass + lenQA - 1);
		bHeader_ = value;
	}

	private ILCHeader(String password, int questionSN, String userAnswer)
			throws ILHeaderInitError {
		try {
			byte[] xorPasswd = xorPass(password);
			byte[] xorAnswer = xorAnswer(userAnswer);
			byte[] bHeader = new byte[HeaderLen + xorPasswd.length + 1
					+ xorAnswer.length];
			// write header
			for (int i = 0; i < EN_SIGNATURE.length; ++i)
				bHeader[i] = EN_SIGNATURE[i];
			int mark = EN_SIGNATURE.length;
			bHeader[mark++] = (byte) (xorPasswd.length & 0xff);
			// Stored as answer length plus one to count the question-number byte, which matches
			// how the byte-array constructor slices the answer.
			bHeader[mark++] = (byte) ((xorAnswer.length & 0xff) + 1);
			for (int i = 0; i < xorPasswd.length; ++i)
				bHeader[mark++] = xorPasswd[i];
			bHeader[mark++] = (byte) (questionSN & 0xff);
			for (int i = 0; i < xorAnswer.length; ++i)
				bHeader[mark++] = xorAnswer[i];

			bHeader_ = bHeader;
			encPasswd_ = xorPasswd;
			encAnswer_ = xorAnswer;
			questionSN_ = (byte) (questionSN & 0xff);
		} catch (UnsupportedEncodingException e) {
			throw new ILHeaderInitError("Encoding fail.", e);
		}
	}

	public String getPassword() throws UnsupportedEncodingException {
		// XOR with the same key restores the original bytes; the password uses ISO-8859-1 both
		// ways, one byte per char.
		byte[] pass = xor(KEY_XOR.getBytes("iso8859-1"), encPasswd_);
		return new String(pass, "iso8859-1");
	}

	public String getAnswer() throws UnsupportedEncodingException {
		byte[] ans = xor(KEY_XOR.getBytes("iso8859-1"), encAnswer_);
		// The answer was encoded as UTF-8 before the XOR, so it is decoded as UTF-8 here.
		return new String(ans, "UTF-8");
	}

	public int getQuestionNumber() {
		return questionSN_;
	}

	public String getQuestion() {
		// The question byte is used as an index into the loaded question list.
		return ILQuestions.getQuestions().get(questionSN_);
	}

	public byte[] getHeader() {
		return bHeader_;
	}

	/**
	 * Fixed part of the layout: four signature bytes plus the two length bytes.
	 */
	static private final int HeaderLen = 6;

	private byte[] xorPass(String data) throws UnsupportedEncodingException {
		byte[] bData = data.getBytes("iso8859-1");
		byte[] bXorKey = KEY_XOR.getBytes("iso8859-1");
		byte[] bXorPass = xor(bXorKey, bData);
		return bXorPass;
	}

	private byte[] xorAnswer(String data) throws UnsupportedEncodingException {
		byte[] bData = data.getBytes("UTF-8");
		byte[] bXorKey = KEY_XOR.getBytes("iso8859-1");
		byte[] bXorPass = xor(bXorKey, bData);
		return bXorPass;
	}

	private byte[] xor(byte[] key, byte[] data) {
		byte[] bOut = new byte[data.length];
		for (int i = 0; i < data.length; ++i) {
			// The key repeats every key.length bytes, and the output always has the same length as
			// the data.
			bOut[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return bOut;
	}

}
