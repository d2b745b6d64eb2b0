package com.tellenix.lm.crypto;

/**
 * Immutable.
 */
public final class ObfuscationStep {
	private UnsignedWord selector;
	private UnsignedWord operand;

	/**
	 * Each code must equal its declaration position, because getOperation and validate index the
	 * constant array by code.
	 */
	public enum ObfuscationOp {
		KELE_VALUE(0),
		KELE_XOR(1),
		KELE_NVALUE(2),
		KELE_DEC(3),
		KELE_INC(4);

		private int code;

		ObfuscationOp(int code) {
			this.code = code;
		}

		byte getCode() {
			return (byte) code;
		}
	}

	public ObfuscationStep(ObfuscationOp op) {
		// Random upper 24 bits with the op code in the low byte.
		selector = UnsignedWord.random().setLowByte(op.getCode());
		operand = UnsignedWord.random();
	}

	public ObfuscationStep(ObfuscationOp op, UnsignedWord operand) {
		selector = UnsignedWord.random().setLowByte(op.getCode());
		this.operand = new UnsignedWord(operand);
	}

	/**
	 * Used when reading a stored stream; rejects selectors whose low byte is not 0 to 4.
	 */
	public ObfuscationStep(UnsignedWord selector, UnsignedWord operand) {
		this.selector = new UnsignedWord(selector);
		this.operand = new UnsignedWord(operand);
		validate();
	}

	public ObfuscationStep(ObfuscationStep arg) {
		this.selector = new UnsignedWord(arg.selector);
		this.operand = new UnsignedWord(arg.operand);
	}

	private void validate() {
		try {
			ObfuscationOp[] values = ObfuscationOp.class.getEnumConstants();
			// A low byte of 5 or more, or one that is negative as a signed byte, is out of range
			// and raises the exception.
			ObfuscationOp op = values[selector.toByte()];
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Does not contain an ObfuscationOp.");
		}
	}

	public ObfuscationOp getOperation() {
		ObfuscationOp[] op = ObfuscationOp.class.getEnumConstants();
		return op[selector.toByte()];
	}

	/**
	 * Returns a copy so callers cannot change this step.
	 */
	public UnsignedWord getOperand() {
		return new UnsignedWord(operand);
	}

	public UnsignedWord getSelector() {
		return new UnsignedWord(selector);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((selector == null) ? 0 : selector.hashCode());
		result = prime * result + ((operand == null) ? 0 : operand.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ObfuscationStep))
			return false;
		ObfuscationStep other = (ObfuscationStep) obj;
		if (selector == null) {
			if (other.selector != null)
				return false;
		} else if (!selector.equals(other.selector))
			return false;
		if (operand == null) {
			if (other.operand != null)
				return false;
		} else if (!operand.equals(other.operand))
			return false;
		return true;
	}
}
