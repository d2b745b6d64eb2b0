/*
 * Encodes integers as 7 bits per byte, low bits first, with the top bit 0x80 marking that another
 * byte follows. The int pair is signed and the long pair carries unsigned 32-bit values.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

class VarIntCodec
{
    private VarIntCodec() {
    }

    public static int readVarInt(ByteArrayInputStream in) throws LicenseException
    {
        int result = 0;
        int tmp=0;
        int more = 0;
        int shift = 0;
        int shiftmask = -1;
        // Reads at most five bytes. End of input reads as 0xFF, so a cut-off value ends in the
        // encoding error.
        do {
            tmp = in.read() & 0xFF;
            more = tmp & 0x80;
            result |= (tmp & 0x7f) << (7*(shift++));
            shiftmask <<= 7;
        } while (more == 0x80 && shift < 5);

        if (more == 0x80) {
            throw new LicenseException("Invalid config encoding");
        }

        // Sign-extend when the highest decoded bit is set.
        if ((shiftmask >> 1 & result) != 0) {
            result |= shiftmask;
        }

        return result;
    }
    
    public static long readVarLong(ByteArrayInputStream in) throws LicenseException
    {
        long result = 0;
        long tmp=0;
        long more = 0;
        long shift = 0;
        do {
            tmp = in.read() & 0xFF;
            more = tmp & 0x80;
            result |= (tmp & 0x7f) << (7*(shift++));
        } while (more == 0x80 && shift < 5);

        if (more == 0x80) {
            throw new LicenseException("Invalid config encoding");
        }

        // Five bytes hold up to 35 bits, so values above 32 bits are rejected here.
        if ( result < 0 || result > 0xFFFFFFFFL) {
            throw new LicenseException("Invalid integer");
        }
        return result;
    }
    
    public static void writeVarLong(ByteArrayOutputStream out, long val) throws LicenseException 
    {
        if ( val < 0 || val > 0xFFFFFFFFL) {
            throw new LicenseException(" Invalid integer:" + val);
        }
        // e.g. 300 gives 0xAC 0x02.
        long v = val;
        long v2 = val >>> 7;

        while (v2 != 0x0) {
            out.write((byte) (v & 0x7F | 0x80));
            v = v2;
            v2 >>>= 7;
        }
        out.write((byte) (v & 0x7F));
    }
    
    public static void writeVarInt(ByteArrayOutputStream out, int val) {
        int highbit = (val & 0x80000000) == 0 ? 0 : -1;

        boolean more;
        int v2 = val >> 7;
        do {
            // Continues until the rest is pure sign and bit 6 of the last byte matches it, e.g. -1
            // gives 0x7F and 64 gives 0xC0 0x00.
            more = v2 != highbit || (v2 & 1) != ((val >> 6) & 1);
            byte b = (byte) (val & 0x7F | (more ? 0x80 : 0));
            out.write(b);
            val = v2;
            v2 >>= 7;

        } while (more);
    }
}
