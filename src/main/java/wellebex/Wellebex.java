/*
 * Converts the binary file memtest.bin into two text memory images in which each line is one row
 * of binary digits. memtest_128.mif has 128-bit rows and soc_32.mif has 32-bit rows. Both images
 * start with 256 all-zero rows. After those rows, each 16-byte block of input becomes one 128-bit
 * row and four 32-bit rows, with the lowest-addressed byte as the rightmost eight digits.
 * Everything runs once, in order, inside main: open the input, write the zero rows, convert each
 * block, then close the streams and print the byte count.
 */
package wellebex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class Wellebex {

  public static void main(String[] args) throws IOException {
    
    String fileName = "memtest.bin";
    
    try {
      // Sixteen bytes of eight bits each give one 128-bit row, so this size sets the width of
      // memtest_128.mif.
      byte[] buffer = new byte[16];
      FileInputStream inputStream = new FileInputStream(fileName);
      File file_128 = new File("memtest_128.mif");
      File file_32 = new File("soc_32.mif");
      String file_returnline = "\r\n";
      
      if(!file_128.exists()) {
        file_128.createNewFile();
      }
      
      if(!file_32.exists()) {
        file_32.createNewFile();
      }
      
      // FileWriter truncates an existing file, so each run replaces the previous contents of both
      // images rather than appending.
      FileWriter fw_128 = new FileWriter(file_128);
      BufferedWriter bw_128 = new BufferedWriter(fw_128);
      
      FileWriter fw_32 = new FileWriter(file_32);
      BufferedWriter bw_32 = new BufferedWriter(fw_32);
      
      int total = 0;
      int nRead = 0;
      // Write empty lines for memory = 0
      for(int i = 0; i < 256; i++) {
        // These 256 zero rows span 4096 bytes in the 128-bit image but only 1024 bytes in the
        // 32-bit image, so input data starts at a different byte address in each.
        bw_128.write("00000000000000000000000000000000" + 
          "00000000000000000000000000000000" +
          "00000000000000000000000000000000" +
          "00000000000000000000000000000000" + file_returnline);
        bw_32.write("00000000000000000000000000000000" + file_returnline);
      }
      
      // Every read fills a 16-byte row unless the file ends first; a short last row is zero-padded
      // and total counts only the bytes read.
      while((nRead = inputStream.readNBytes(buffer, 0, buffer.length)) > 0) {  
        Arrays.fill(buffer, nRead, buffer.length, (byte) 0);
        
        byte byte1 = buffer[0];
        // Masking with 0xFF stops sign extension, so byte -1 gives "11111111" rather than 32 ones.
        // Padding then fixes the width: 0x05 gives "101", then "     101", then "00000101".
        String str1 = String.format("%8s", Integer.toBinaryString(byte1 & 0xFF)).replace(' ', '0');
        
        byte byte2 = buffer[1];
        String str2 = String.format("%8s", Integer.toBinaryString(byte2 & 0xFF)).replace(' ', '0');
        
        byte byte3 = buffer[2];
        String str3 = String.format("%8s", Integer.toBinaryString(byte3 & 0xFF)).replace(' ', '0');
        
        byte byte4 = buffer[3];
        String str4 = String.format("%8s", Integer.toBinaryString(byte4 & 0xFF)).replace(' ', '0');
         
        byte byte5 = buffer[4];
        String str5 = String.format("%8s", Integer.toBinaryString(byte5 & 0xFF)).replace(' ', '0');
        
        byte byte6 = buffer[5];
        String str6 = String.format("%8s", Integer.toBinaryString(byte6 & 0xFF)).replace(' ', '0');
        
        byte byte7 = buffer[6];
        String str7 = String.format("%8s", Integer.toBinaryString(byte7 & 0xFF)).replace(' ', '0');
        
        byte byte8 = buffer[7];
        String str8 = String.format("%8s", Integer.toBinaryString(byte8 & 0xFF)).replace(' ', '0');
        
        byte byte9 = buffer[8];
        String str9 = String.format("%8s", Integer.toBinaryString(byte9 & 0xFF)).replace(' ', '0');
        
        byte byte10 = buffer[9];
        String str10 = String.format("%8s", Integer.toBinaryString(byte10 & 0xFF)).replace(' ', '0');

        byte byte11 = buffer[10];
        String str11 = String.format("%8s", Integer.toBinaryString(byte11 & 0xFF)).replace(' ', '0');
        
        byte byte12 = buffer[11];
        String str12 = String.format("%8s", Integer.toBinaryString(byte12 & 0xFF)).replace(' ', '0');

        byte byte13 = buffer[12];
        String str13 = String.format("%8s", Integer.toBinaryString(byte13 & 0xFF)).replace(' ', '0');
        
        byte byte14 = buffer[13];
        String str14 = String.format("%8s", Integer.toBinaryString(byte14 & 0xFF)).replace(' ', '0');
        
        byte byte15 = buffer[14];
        String str15 = String.format("%8s", Integer.toBinaryString(byte15 & 0xFF)).replace(' ', '0');
        
        byte byte16 = buffer[15];
        String str16 = String.format("%8s", Integer.toBinaryString(byte16 & 0xFF)).replace(' ', '0');
        
        // Concatenating from buffer[15] down to buffer[0] puts the first byte in the lowest eight
        // bits. For input bytes 01 02 … 10, the row ends in "0000001000000001".
        bw_128.write(str16 + str15 + str14 + str13 + str12 + str11 + str10 + str9 + str8 + str7 + str6 + str5 + str4 + str3 + str2 + str1 + file_returnline);
        // The four rows are consecutive 32-bit words in ascending address order, and each word
        // keeps the same low-byte-rightmost order as the 128-bit row.
        bw_32.write(str4 + str3 + str2 + str1 + file_returnline);
        bw_32.write(str8 + str7 + str6 + str5 + file_returnline);
        bw_32.write(str12 + str11 + str10 + str9 + file_returnline);
        bw_32.write(str16 + str15 + str14 + str13 + file_returnline);
        
        total += nRead;
      }
      // An empty input leaves total at 0, and the message line then follows the 256 zero rows in
      // both images.
      if(total == 0) {
        System.out.println("No valid input file (soc.bin) found !");
        bw_128.write("No valid input file (soc.bin) found !");
        bw_32.write("No valid input file (soc.bin) found !");
      }
      // Closing the buffered writers flushes them, so without these calls the tail of either image
      // could stay unwritten.
      inputStream.close();
      bw_128.close();
      bw_32.close();
      System.out.println("Read " + total + " bytes");
      
    }
    catch(FileNotFoundException ex) {
      // This catch must come before the IOException catch because FileNotFoundException is a
      // subclass of IOException, and the reverse order does not compile.
      System.out.println("Unable to open file '" + fileName + "'");
    }
    catch(IOException ex) {
      System.out.println("Error reading file '" + fileName + "'");
    }
  }
}
