/*
 * Tests Wellebex end to end: each test sets up memtest.bin in the working directory, runs main
 * with System.out captured, and checks the printed text and the two .mif files it writes. Both
 * files begin with 256 all-zero rows, then hold the input in byte-reversed rows, 16 bytes per row
 * in memtest_128.mif and 4 bytes per row in soc_32.mif. The removeInput step runs before every
 * test, so no test depends on files left behind by another.
 */
package wellebex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Before;
import org.junit.Test;

// Runs in Surefire's working directory (target/), where Wellebex looks for memtest.bin.
public class WellebexTest {

  private static final Path INPUT = Path.of("memtest.bin");

  @Before
  public void removeInput() throws Exception {
    // Clearing the path lets the missing-input test find no file, and lets mkfifo create the pipe,
    // since mkfifo fails on an existing path.
    Files.deleteIfExists(INPUT);
  }

  // The bits of each byte, most significant first, in the order given.
  private static String row(int... bytes) {
    StringBuilder sb = new StringBuilder();
    for (int b : bytes) {
      // Inputs are 0 to 255, so padding gives exactly 8 digits; for example 5 becomes "101", then
      // "00000101".
      sb.append(String.format("%8s", Integer.toBinaryString(b)).replace(' ', '0'));
    }
    return sb.append("\r\n").toString();
  }

  private static String zeroRows(int bits) {
    // Both output files start with 256 such rows before any data.
    return ("0".repeat(bits) + "\r\n").repeat(256);
  }

  private static String run() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The original stream is restored in finally, so a throwing main still leaves System.out
    // intact.
    System.setOut(new PrintStream(printed, true));
    try {
      Wellebex.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  private static String read(String name) throws Exception {
    // ISO_8859_1 maps each byte to one char, so the file is compared byte for byte.
    return Files.readString(Path.of(name), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void convertsBlocksToLittleEndianRows() throws Exception {
    byte[] input = new byte[21];
    for (int i = 0; i < 16; i++) {
      input[i] = (byte) (0x80 + i);
    }
    input[16] = 0x01;
    input[17] = 0x02;
    input[18] = (byte) 0xFE;
    input[19] = (byte) 0xFF;
    input[20] = 0x05;
    Files.write(INPUT, input);

    assertEquals("Read 21 bytes" + System.lineSeparator(), run());
    // The 21 bytes make one full 16-byte block plus a second block holding bytes 16 to 20,
    // reversed and zero-filled at the high end.
    assertEquals(zeroRows(128)
        + row(0x8F, 0x8E, 0x8D, 0x8C, 0x8B, 0x8A, 0x89, 0x88, 0x87, 0x86, 0x85, 0x84, 0x83, 0x82, 0x81, 0x80)
        + row(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x05, 0xFF, 0xFE, 0x02, 0x01),
        read("memtest_128.mif"));
    // 4-byte words come from the same two zero-padded blocks, giving 32 bytes and 8 rows, so the
    // last two rows are all zero.
    assertEquals(zeroRows(32)
        + row(0x83, 0x82, 0x81, 0x80) + row(0x87, 0x86, 0x85, 0x84)
        + row(0x8B, 0x8A, 0x89, 0x88) + row(0x8F, 0x8E, 0x8D, 0x8C)
        + row(0xFF, 0xFE, 0x02, 0x01) + row(0, 0, 0, 0x05) + row(0, 0, 0, 0) + row(0, 0, 0, 0),
        read("soc_32.mif"));
  }

  @Test
  public void blockSplitAcrossReadsStaysOneRow() throws Exception {
    // The pipe delivers 5 bytes, then 11 more bytes 300 ms later, so the data reaches Wellebex in
    // two reads.
    new ProcessBuilder("mkfifo", INPUT.toString()).start().waitFor();
    Thread writer = new Thread(() -> {
      try (OutputStream pipe = Files.newOutputStream(INPUT)) {
        pipe.write(new byte[] {1, 2, 3, 4, 5});
        Thread.sleep(300);
        pipe.write(new byte[] {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    writer.start();

    assertEquals("Read 16 bytes" + System.lineSeparator(), run());
    writer.join();
    // One 16-byte row shows that the block was assembled across both reads.
    assertEquals(zeroRows(128) + row(16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1),
        read("memtest_128.mif"));
  }

  @Test
  public void emptyInputAppendsMessageAfterZeroRows() throws Exception {
    Files.write(INPUT, new byte[0]);
    String message = "No valid input file (soc.bin) found !";

    assertEquals(message + System.lineSeparator() + "Read 0 bytes" + System.lineSeparator(), run());
    // The message follows the zero rows with no line ending.
    assertEquals(zeroRows(128) + message, read("memtest_128.mif"));
    assertEquals(zeroRows(32) + message, read("soc_32.mif"));
  }

  @Test
  public void missingInputIsReported() throws Exception {
    assertEquals("Unable to open file 'memtest.bin'" + System.lineSeparator(), run());
  }
}
