/*
 * Locates the APK Signing Block that sits just before a ZIP central directory and splits it into
 * ID-value entries. findSigningBlock scans backward from the end of the channel for an
 * end-of-central-directory record whose comment length matches its distance from the file end. It
 * reads the central directory offset from that record, checks the size and magic footer just
 * before that offset, and returns the whole block with its file offset. parsePairs takes that
 * block, which findSigningBlock has already set to little-endian, and walks the length-prefixed
 * entries between the leading size field and the 24-byte footer.
 */
package com.fenterex;

import com.melviria.NativeBridge;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * APK 签名区块解析器。
 *
 * <p>处理流程：
 * <ol>
 *   <li>读取 ZIP EOCD，确认目标文件尾部签名结构存在。</li>
 *   <li>回到 EOCD 前定位 APK Signing Block 尾部 magic。</li>
 *   <li>按 block size 和 offset 读取完整 signing block。</li>
 *   <li>逐条解析 ID-value pair。</li>
 * </ol>
 */
final class ApkSigningBlockReader {
    /**
     * Returns the complete signing block, including its leading 8-byte size and its 24-byte
     * footer, paired with the block's start offset in the file; any channel position set before
     * the call is lost.
     */
    public static SigningBlockResult<ByteBuffer, Long> findSigningBlock(FileChannel inChannel) throws SigningBlockException, IOException {
        long fileSize = inChannel.size();
        if (fileSize < 22) {
            throw new IOException(NativeBridge.decode(new byte[0], new byte[0]));
        }
        // 22 is the size of an end-of-central-directory record with an empty comment, so this is
        // the latest offset at which the record can start.
        long endOfCentralDir = fileSize - 22;
        // The comment length field is 16 bits, so at most 65535 comment bytes can follow the
        // record; the scan goes no further back than that, or than the start of the file.
        long maxEOF = Math.min(endOfCentralDir, 65535);
        // Theoretically there can be a 64k comment in a zip file,
        // so this finds the end of the file
        int i = 0;
        while (true) {
            if (i <= maxEOF) {
                // i is the number of bytes between the end of the candidate record and the end of
                // the file.
                long eof = endOfCentralDir - i;
                ByteBuffer buffer = ByteBuffer.allocate(4);
                inChannel.position(eof);
                inChannel.read(buffer);//从post位置开始读，字符读取到buffer里面
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Sig（签名传）字母:PK\005\006 , 06 05 4B 50
                int sigInt = 101010256;
                int sigStart = buffer.getInt(0);
                boolean end = sigStart == sigInt;
                if (end) {
                    ByteBuffer shortBuff = ByteBuffer.allocate(2);
                    inChannel.position(eof + 20);
                    inChannel.read(shortBuff);
                    shortBuff.order(ByteOrder.LITTLE_ENDIAN);
                    int commentLength = shortBuff.getShort(0) & 0xFFFF;
                    // Signature bytes can also occur inside a comment; a real record's comment
                    // must reach exactly to the end of the file, so any other candidate is
                    // skipped.
                    if (commentLength != i) {
                        i++;
                        continue;
                    }
                    ByteBuffer cenBuff = ByteBuffer.allocate(4);
                    cenBuff.order(ByteOrder.LITTLE_ENDIAN);
                    // The central directory offset sits 16 bytes into the record, which is 6 bytes
                    // before the record's end; with a 1000-byte file and no comment this reads
                    // bytes 994 to 997.
                    inChannel.position(inChannel.size() - commentLength - 6);
                    inChannel.read(cenBuff);
                    // The central directory begins where the signing block ends; 32 is the
                    // smallest possible block, an 8-byte leading size plus the 24-byte footer.
                    long signing_end = cenBuff.getInt(0);
                    if (signing_end < 32) {
                        throw new SigningBlockException(NativeBridge.decode(new byte[0], new byte[0]) + signing_end);
                    }

                    // The footer is an 8-byte size followed by 16 magic bytes, ending exactly at
                    // the central directory offset.
                    inChannel.position(signing_end - 24);
                    ByteBuffer sizeAndMagicBuff = ByteBuffer.allocate(24);
                    inChannel.read(sizeAndMagicBuff);
                    sizeAndMagicBuff.order(ByteOrder.LITTLE_ENDIAN);

                    long magicHigh = 2334950737559900225L;
                    long magicLow = 3617552046287187010L;
                    boolean hasMagic = sizeAndMagicBuff.getLong(8) == magicHigh
                            && sizeAndMagicBuff.getLong(16) == magicLow;
                    if (!hasMagic) {
                        throw new SigningBlockException(NativeBridge.decode(new byte[0], new byte[0]));
                    }
                    long value = sizeAndMagicBuff.getLong(0);
                    // The footer size must at least cover the footer itself, and the cap of
                    // 2147483639 keeps value + 8 within Integer.MAX_VALUE for the cast below.
                    if (value < sizeAndMagicBuff.capacity() || value > 2147483639) {
                        throw new SigningBlockException(NativeBridge.decode(new byte[0], new byte[0]) + value);
                    }
                    // The size field excludes the leading 8-byte size field itself; a footer value
                    // of 4096 gives a 4104-byte block starting 4104 bytes before the central
                    // directory.
                    int size = (int) (value + 8);
                    long start = signing_end - size;
                    if (start < 0) {
                        throw new SigningBlockException(NativeBridge.decode(new byte[0], new byte[0]) + start);
                    }
                    inChannel.position(start);
                    ByteBuffer result = ByteBuffer.allocate(size);
                    inChannel.read(result);
                    result.order(ByteOrder.LITTLE_ENDIAN);
                    long sizeCheck = result.getLong(0);
                    // The leading size field must repeat the footer's size.
                    if (sizeCheck != value) {
                        throw new SigningBlockException(NativeBridge.decode(new byte[0], new byte[0]) + sizeCheck + NativeBridge.decode(new byte[0], new byte[0]) + value);
                    }
                    // The buffer's position is left where the read stopped; parsePairs works from
                    // capacity, not position.
                    return (SigningBlockResult.of(result, start));
                }
                i++;
            } else {
                // Reached when no record passes the checks within the scanned range.
                throw new IOException(NativeBridge.decode(new byte[0], new byte[0]));
            }
        }
    }

    /**
     * Retrieves all ID-value pairs from the specified APK signing block.
     *
     * @param apkSigningBlock APK signing block to parse. Its position and limit are restored afterwards.
     */
	public static Map<Integer, ByteBuffer> parsePairs(ByteBuffer apkSigningBlock)
			throws SigningBlockException {
		// Lengths and IDs are read as little-endian, so a buffer in any other order is rejected
		// rather than misread.
		if (apkSigningBlock.order() != ByteOrder.LITTLE_ENDIAN) {
			throw new IllegalArgumentException(
					NativeBridge.decode(new byte[0], new byte[0])
			);
		}

		int pairsLengthSize = 8;
		int footerSize = 24;
		int pairsMinDataSize = 4;
		int pairsMaxSize = Integer.MAX_VALUE;
		int sizeofInt = 4;

		// The pairs end where the footer begins; a 4104-byte block has its pairs at bytes 8 to
		// 4079, 4072 bytes in all.
		int pairsEndExclusive = apkSigningBlock.capacity() - footerSize;
		if (pairsEndExclusive < pairsLengthSize) {
			throw new IllegalArgumentException(
					NativeBridge.decode(new byte[0], new byte[0])
							+ pairsEndExclusive
							+ NativeBridge.decode(new byte[0], new byte[0]) + pairsLengthSize
			);
		}
		int capacity = apkSigningBlock.capacity();
		if (pairsEndExclusive > apkSigningBlock.capacity()) {
			throw new IllegalArgumentException(
					NativeBridge.decode(new byte[0], new byte[0])
							+ pairsEndExclusive
							+ NativeBridge.decode(new byte[0], new byte[0]) + capacity
			);
		}

		// 只解析 footer 前的 ID-value pairs 区域，不包含前面的 block length 和后面的 size/magic footer。
		ByteBuffer pairs;
		// The slice shares the block's content and covers only the pairs region; the caller's
		// position and limit are saved so they can be restored afterwards.
		int originalLimit = apkSigningBlock.limit();
		int originalPosition = apkSigningBlock.position();
		try {
			apkSigningBlock.position(0);
			apkSigningBlock.limit(pairsEndExclusive);
			apkSigningBlock.position(pairsLengthSize);
			pairs = apkSigningBlock.slice();
			pairs.order(apkSigningBlock.order());
		} finally {
			// The limit is restored before the position, so the old position never lies beyond the
			// limit in force.
			apkSigningBlock.position(0);
			apkSigningBlock.limit(originalLimit);
			apkSigningBlock.position(originalPosition);
		}

		Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
		int entryCount = 0;
		// Each entry is an 8-byte length, then a 4-byte ID, then length - 4 value bytes;
		// entryCount is 1-based and goes into the error messages.
		while (pairs.hasRemaining()) {
			entryCount++;
			if (pairs.remaining() < pairsLengthSize) {
				throw new SigningBlockException(
						NativeBridge.decode(new byte[0], new byte[0])
								+ entryCount
				);
			}
			long lenLong = pairs.getLong();
			// The minimum of 4 covers an ID with an empty value, and the upper bound lets the cast
			// below keep its value.
			if ((lenLong < pairsMinDataSize) || (lenLong > pairsMaxSize)) {
				throw new SigningBlockException(
						NativeBridge.decode(new byte[0], new byte[0])
								+ entryCount
								+ NativeBridge.decode(new byte[0], new byte[0])
								+ lenLong
				);
			}
			int len = (int) lenLong;
			// The next entry's offset is fixed from the declared length, so the value slice cannot
			// move the walk; with len 12 the ID takes 4 bytes and the value 8.
			int nextEntryPos = pairs.position() + len;
			if (len > pairs.remaining()) {
				throw new SigningBlockException(
						NativeBridge.decode(new byte[0], new byte[0])
								+ entryCount
								+ NativeBridge.decode(new byte[0], new byte[0])
								+ len
								+ NativeBridge.decode(new byte[0], new byte[0])
								+ pairs.remaining()
				);
			}
			int id = pairs.getInt();
			int valueLen = len - sizeofInt;
			if (valueLen < 0) {
				throw new IllegalArgumentException(
						NativeBridge.decode(new byte[0], new byte[0])
								+ valueLen
				);
			}
			int oldLimit = pairs.limit();
			int oldPos = pairs.position();
			int newPos = oldPos + valueLen;
			// newPos < oldPos catches int wraparound when adding valueLen.
			if ((newPos < oldPos) || (newPos > oldLimit)) {
				throw new BufferUnderflowException();
			}
			// Narrowing the limit makes the slice cover just this entry's value; the finally block
			// restores the limit for the next entry.
			pairs.limit(newPos);
			ByteBuffer value;
			try {
				value = pairs.slice();
				value.order(pairs.order());
				pairs.position(newPos);
			} finally {
				pairs.limit(oldLimit);
			}
			// A repeated ID replaces the earlier value but keeps its first place in the
			// insertion-ordered map.
			idValues.put(id, value);
			pairs.position(nextEntryPos);
		}
		return idValues;
	}
}
