package com.tellenix.lm.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Stack;

import javax.crypto.SecretKey;

/**
 * Encodes bytes as a stack-machine script of 32-bit words, and decode runs the script and reads
 * the words back off the stack. The output starts with a marker byte: 2 when the length is a
 * multiple of four, or 3 followed by a count of padding bytes otherwise.
 */
public class TokenEncoder {

	// format markers in first byte
	private final static UnsignedWord TWO=new UnsignedWord(2l);
	private final static UnsignedWord THREE=new UnsignedWord(3l);
	// truth values produced by test codes
	private final static UnsignedWord MINUS_ONE=new UnsignedWord(-1l);
	private final static UnsignedWord ZERO=new UnsignedWord(0l);

	// maximum values based on number of bytes needed to represent it
	private final static UnsignedWord MAX_24BIT=new UnsignedWord(0x00ffffffl);
	private final static UnsignedWord MAX_16BIT=new UnsignedWord(0x0000ffffl);
	private final static UnsignedWord MAX_8BIT=new UnsignedWord(0x000000ffl);

	// bit mask to extract opcodes from tokens
	private final static int OPCODE_MASK=0x1f;

	private static SecureRandom random=null;
	static {
		// Without a SHA1PRNG provider the class fails to initialise rather than use another
		// generator.
		try {
			random=SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae);
		}
	}

	public static class TokenFormatException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Opcodes to be carried by each token.  The declaration order is important,
	 * it defines the opcode number.
	 */
	public static enum Token {
		// arithmetic codes
		TOK_ADD(0),
		TOK_SUB(1),
		TOK_XOR(2),
		TOK_MUL(3),
		TOK_LSHIFT16(4),
		TOK_RSHIFT16(5),
		TOK_AND(6),
		TOK_OR(7),
		TOK_MOD(8),

		// conditional codes
		TOK_IF(9),
		TOK_THEN(10),
		TOK_ELSE(11),

		// test codes
		TOK_EQUAL(12),
		TOK_LT(13),
		TOK_GT(14),

		// literal tokens
		TOK_LITERAL32(15),
		TOK_LITERAL24(16),
		TOK_LITERAL16(17),
		TOK_LITERAL8(18);

		/**
		 * Must equal the constant's ordinal, because execute looks tokens up by their position in
		 * getEnumConstants, not by this field.
		 */
		private int opcode;

		Token(int opcode) {
			this.opcode=opcode;
		}

		byte code() { return (byte)opcode; }
		static byte literal8Code() { return TOK_LITERAL8.code(); }
		static byte modCode() { return TOK_MOD.code(); }
	}

	private interface TokenWriter {
		public void write(ByteArrayOutputStream contents) throws IOException ;
	}

	private interface Block {
		public void setOperand(UnsignedWord operand);

		public void write(ByteArrayOutputStream contents) throws IOException ;
	}

	/**
	 * Writes the given opcode to the contents including
	 * random bits in higher-order bits of the byte.
	 * @param contents to write bytes to
	 * @param opcode to write
	 */
	private static void writeToken(ByteArrayOutputStream contents, byte opcode) {
		// high order bits undefined in opcode, replace with random:
		contents.write((byte)(random.nextInt(8)<<5)+opcode);
	}

	private static void writeToken(ByteArrayOutputStream contents, Token token) {
		writeToken(contents,token.code());
	}

	/**
	 * The opcode is drawn once, so writing the same instance twice emits the same operation, which
	 * encodeBytes depends on.
	 */
	private static class RandomPaddingToken implements TokenWriter {
		// read at construction time
		private final byte opcode;

		public RandomPaddingToken() {
			// The bound is TOK_MOD's code plus one, giving 0..8: arithmetic opcodes only.
			opcode=(byte)random.nextInt(Token.modCode()+1); // arithmetic opcodes only
		}

		@Override
		public void write(ByteArrayOutputStream contents) throws IOException {
			writeToken(contents,opcode);
		}
	}

	/**
	 * Writes the opcode with the high three bits clear, unlike writeToken; decoding ignores those
	 * bits either way.
	 */
	private static class FixedToken implements TokenWriter {
		private final byte opcode;

		public FixedToken(Token tok) {
			opcode=tok.code();
		}

		@Override
		public void write(ByteArrayOutputStream contents) throws IOException {
			contents.write(opcode);
		}
	}

	/**
	 * Writes the given data as a literal using the correct
	 * literal opcode (implicitly indicating data length) and the data itself.
	 *
	 */
	private static class LiteralWriter {
		/**
		 * Picks the shortest literal that holds the value. Example: 0x1234 exceeds MAX_8BIT but
		 * not MAX_16BIT, so it is written as TOK_LITERAL16 followed by two bytes.
		 */
		public static void writeLiteral(UnsignedWord operand, ByteArrayOutputStream contents) throws IOException {
			if (operand.compareValue(MAX_24BIT) > 0) {
				writeToken(contents,Token.TOK_LITERAL32);
				contents.write(operand.toBytes());
			} else if (operand.compareValue(MAX_16BIT) > 0) {
				writeToken(contents,Token.TOK_LITERAL24);
				contents.write(operand.toBytesOfLength(3));
			} else if (operand.compareValue(MAX_8BIT) > 0) {
				writeToken(contents,Token.TOK_LITERAL16);
				contents.write(operand.toBytesOfLength(2));
			} else {
				// 8-bit including zero:
				writeToken(contents,Token.TOK_LITERAL8);
				contents.write(operand.toBytesOfLength(1));
			}
		}
	}

	/**
	 * This class provides a means to randomly select a value
	 * for a literal and encode it as we write.  It differs from the
	 * SettableLiteral in that the value is fixed on construction.
	 *
	 */
	private static class RandomLiteral implements TokenWriter {
		private final UnsignedWord operand;

		/**
		 * Nonzero and fixed at construction. Each padding opcode in a block takes a RandomLiteral
		 * as its right operand, so TOK_MOD never gets a zero divisor, and rewriting the block
		 * repeats the same values.
		 */
		public RandomLiteral() {
			operand = UnsignedWord.randomNonZero();
		}

		@Override
		public void write(ByteArrayOutputStream contents) throws IOException {
			LiteralWriter.writeLiteral(operand,contents);
		}
	}

	/**
	 * This class provides a means to set a value to be encoded as we write.
	 * The value can be updated before each execution so that the same genre
	 * of sequence can be used repeatedly.
	 *
	 * To use, provide an instance to a Block.
	 */
	private static class SettableLiteral implements TokenWriter {
		/**
		 * Starts at zero, so the first write of a block evaluates to its random part alone.
		 */
		private UnsignedWord operand=new UnsignedWord(0l);

		public void setValue(UnsignedWord value) {
			this.operand=value;
		}

		@Override
		public void write(ByteArrayOutputStream contents) throws IOException {
			LiteralWriter.writeLiteral(operand,contents);
		}
	}

	private static class AddOpToken implements TokenWriter {
		@Override
		public void write(ByteArrayOutputStream contents) throws IOException {
			writeToken(contents,Token.TOK_ADD);
		}
	}

	/**
	 * Leaves exactly one value on the stack: lit lit op lit op yields one word, and the settable
	 * literal is then added to it.
	 */
	private static class ArithmeticBlock implements Block {
		private TokenWriter tokens[]=new TokenWriter[7];

		public ArithmeticBlock() {
			tokens[0]=new RandomLiteral();
			tokens[1]=new RandomLiteral();
			tokens[2]=new RandomPaddingToken();
			tokens[3]=new RandomLiteral();
			tokens[4]=new RandomPaddingToken();
			tokens[5]=new SettableLiteral();
			tokens[6]=new AddOpToken();
		}


		public void setOperand(UnsignedWord operand) {
			((SettableLiteral)tokens[5]).setValue(operand);
		}

		public void write(ByteArrayOutputStream contents) throws IOException {
			for (TokenWriter token: tokens) {
				token.write(contents);
			}
		}
	}

	/**
	 * GT on two random literals selects one of two arithmetic branches, and each branch leaves one
	 * word. The settable literal is added after THEN, so the net stack effect is one value, as in
	 * ArithmeticBlock.
	 */
	private static class ConditionalBlock implements Block {
		private TokenWriter tokens[]=new TokenWriter[18];

		public ConditionalBlock() {
			tokens[0]=new RandomLiteral();
			tokens[1]=new RandomLiteral();
			tokens[2]=new FixedToken(Token.TOK_GT);
			tokens[3]=new FixedToken(Token.TOK_IF);
				tokens[4]=new RandomLiteral();
				tokens[5]=new RandomLiteral();
				tokens[6]=new RandomPaddingToken();
				tokens[7]=new RandomLiteral();
				tokens[8]=new RandomPaddingToken();
			tokens[9]=new FixedToken(Token.TOK_ELSE);
				tokens[10]=new RandomLiteral();
				tokens[11]=new RandomLiteral();
				tokens[12]=new RandomPaddingToken();
				tokens[13]=new RandomLiteral();
				tokens[14]=new RandomPaddingToken();
			tokens[15]=new FixedToken(Token.TOK_THEN);
			tokens[16]=new SettableLiteral();
			tokens[17]=new AddOpToken();
		}

		public void setOperand(UnsignedWord operand) {
			((SettableLiteral)tokens[16]).setValue(operand);
		}

		public void write(ByteArrayOutputStream contents) throws IOException {
			for (TokenWriter token: tokens) {
				token.write(contents);
			}
		}
	}

	public static void writeRandomPadding(ByteArrayOutputStream contents) throws IOException {
		TokenWriter tokens[]=new TokenWriter[12];
		for (TokenWriter token: tokens) {
			token.write(contents);
		}
	}

	/**
	 * Executes the token script in the given byte array, from the start
	 * position up to the end, leaving the results on the given stack.
	 *
	 * @param stk in which to record values
	 * @param bytes bytes containing token script
	 * @param start to begin
	 * @param trace if true dump tokens to console
	 */
	private static void execute(Stack<UnsignedWord> stk, byte bytes[], int start, boolean trace) {
		int i;

		// when cond is on stack AND true, the state is scanning
		// when cond is on stack AND false, the state is skipping
		int stackCond=0;
		UnsignedWord operand=null;

		Token optoken=null;
		int literalLength;

		// decode tokens starting after initial bytes
		for (i=start; i<bytes.length; i++) {
			try {
				// The low five bits select a constant by position, and values 19 to 31 have no
				// constant, so they are a format error. The high bits are random filler from
				// writeToken.
				optoken = Token.class.getEnumConstants()[bytes[i]&OPCODE_MASK];
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				throw new TokenFormatException();
			}
			if (trace) System.out.print(optoken.name()+" ");

			switch(optoken) {
			case TOK_ADD: case TOK_SUB: case TOK_XOR: case TOK_MUL:
			case TOK_LSHIFT16: case TOK_RSHIFT16: case TOK_AND: case TOK_OR:
			case TOK_MOD: case TOK_EQUAL: case TOK_LT: case TOK_GT:
				// While skipping, operators are consumed without touching the stack. The top of
				// the stack is the right operand: pushing 10 then 3 and applying TOK_SUB gives 7.
				if (stackCond == 0) {
					operand=stk.pop();
					UnsignedWord op1=stk.pop();
					switch(optoken) {
					case TOK_ADD: 		operand=op1.add(operand); break;
					case TOK_SUB: 		operand=op1.subtract(operand); break;
					case TOK_XOR: 		operand=op1.xor(operand); break;
					case TOK_MUL: 		operand=op1.multiply(operand); break;
					case TOK_LSHIFT16: 	operand=op1.shiftLeftMod(operand); break;
					case TOK_RSHIFT16: 	operand=op1.shiftRightMod(operand); break;
					case TOK_AND: 		operand=op1.and(operand); break;
					case TOK_OR: 		operand=op1.or(operand); break;
					case TOK_MOD: 		operand=op1.mod(operand); break;
					// True is all ones and false is zero; TOK_IF treats only all ones as true.
					case TOK_EQUAL: 	operand=op1.equals(operand)?MINUS_ONE:ZERO; break;
					case TOK_LT: 	    operand=(op1.compareValue(operand) < 0)?MINUS_ONE:ZERO; break;
					case TOK_GT: 	    operand=(op1.compareValue(operand) > 0)?MINUS_ONE:ZERO; break;
					default: throw new RuntimeException("token handling error");
					}
					stk.push(operand);
				}
				break;
			case TOK_LITERAL32: case TOK_LITERAL24: case TOK_LITERAL16: case TOK_LITERAL8:
				// Literal codes count down as width grows: LITERAL8 (18) reads 1 byte, LITERAL16
				// reads 2, LITERAL24 reads 3 and LITERAL32 reads 4.
				literalLength=1+(Token.TOK_LITERAL8.code()-optoken.code());
				operand=new UnsignedWord(bytes,i+1,literalLength);
				i+=literalLength; // move ahead past literal bytes
				if (stackCond == 0) {
					stk.push(operand);
				}
				break;
			// Branches do not nest: one flag covers skipping, so the first ELSE or THEN after a
			// false IF ends the skip.
			case TOK_IF:
				if (stk.pop().equals(MINUS_ONE)) {
					// true condition, do nothing;
				} else {
					// false condition, skip following tokens until ELSE or THEN
					stackCond=1;
				}
				break;
			case TOK_ELSE:
				if (stackCond == 0) {
					// start skipping following tokens
					stackCond=1;
				} else {
					// resume scanning tokens
					stackCond=0;
				}
				break;
			case TOK_THEN:
				// resume scanning tokens
				stackCond=0;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Decodes the given bytes into their original data format.
	 *
	 * @param bytes to decode
	 * @return decoded bytes
	 */
	public static byte[] decode(byte[] bytes) {
		int start;
		Stack<UnsignedWord> stk=new Stack<UnsignedWord>();
		// With marker 2 the script starts at byte 1; with marker 3, byte 1 holds the padding count
		// and the script starts at byte 2.
		UnsignedWord marker=new UnsignedWord(bytes,0,1);
		UnsignedWord suffixLength = null; // only set for odd-length

		if (marker.equals(TWO)) {
			start=1;
		} else if (marker.equals(THREE)) {
			start=2;
			// read suffix length to be subtracted from total
			suffixLength=new UnsignedWord(bytes,1,1);
		} else {
			throw new TokenFormatException();
		}

		execute(stk,bytes,start,false);

		if (stk.empty()) {
			throw new TokenFormatException();
		}

		// The first pop is the last value pushed, which encodeBytes arranges to be the first data
		// word.
		byte[] result = new byte[stk.size()*4]; // four bytes per stack value
		for (int j=0; j<result.length; j+=4) {
			stk.pop().writeBytes(result,j);
		}
		if (marker.equals(TWO)) {
			// there was no suffix byte, return the full thing
			return result;
		} else {
			// copy with omitted suffix bytes
			byte[] trimmed=new byte[result.length-(int)suffixLength.getValue()];
			// Example: 5 data bytes were padded to 8 with a suffix of 3, so 8 - 3 = 5 bytes are
			// kept.
			System.arraycopy(result,0,trimmed,0,trimmed.length);
			return trimmed;
		}
	}

	/**
	 * Encodes the given bytes using token processing.  The input can be natural
	 * order binary data of any length allowing for odd length.
	 *
	 * @param bytes to encode
	 * @return encoded bytes
	 */
	private static byte[] encodeBytes(byte[] bytes) throws IOException {
		Stack<UnsignedWord> stk=new Stack<UnsignedWord>();
		UnsignedWord operand;
		byte[] contents;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Example: 5 bytes round up to 8, so the header is 3 followed by 3. An empty input takes
		// the other branch and yields only the marker byte, which decode rejects because no value
		// is pushed.
		if (bytes.length%4 != 0) {
			baos.write(THREE.toBytesOfLength(1));
			// pad data to multiple of four
			int len=((bytes.length+3)/4)*4;
			// tell decoder how many trailing bytes to remove
			baos.write(new UnsignedWord(len-bytes.length).toBytesOfLength(1));
			contents=new byte[len];
			// padding bytes stay zero
			System.arraycopy(bytes,0,contents,0,bytes.length);
		} else {
			baos.write(TWO.toBytesOfLength(1));
			contents=bytes;
		}

		// Words are emitted last to first so that decode, popping its stack, rebuilds them in
		// their original order.
		for (int j=(contents.length/4)-1; j>=0; j--) {
			operand=new UnsignedWord(contents,j*4);
			ByteArrayOutputStream blockContents = new ByteArrayOutputStream();
			// random block of scripts and random execution of block path
			Block block = random.nextBoolean()?new ConditionalBlock():new ArithmeticBlock();
			block.write(blockContents);

			// This pass runs with the settable literal at zero, so top is what the rest of the
			// block produces.
			execute(stk,blockContents.toByteArray(),0,false);

			// result of the block with its initial operand; the operand is then set so the block yields the data word
			UnsignedWord top=stk.pop();
			blockContents.reset();
			// Top plus this literal equals the data word. Random literals and padding opcodes are
			// fixed per instance, so the second write repeats them; only the high opcode bits
			// change, and decoding masks those off.
			block.setOperand(operand.subtract(top));
			block.write(blockContents);
			blockContents.writeTo(baos);
		}

		return baos.toByteArray();
	}

	public static byte[] encode(byte[] bytes) throws IOException  {
		return encodeBytes(bytes);
	}

	public static byte[] encode(SecretKey key) throws IOException {
		return encodeBytes(key.getEncoded());
	}

	public static byte[] encode(KeyMaterial keyMaterial) throws IOException {
		return encodeBytes(keyMaterial.toSecretKey().getEncoded());
	}

	public static byte[] encode(PublicKey key) throws IOException {
		return encodeBytes(key.getEncoded());
	}

	public static byte[] encode(PrivateKey key) throws IOException {
		return encodeBytes(key.getEncoded());
	}
}
