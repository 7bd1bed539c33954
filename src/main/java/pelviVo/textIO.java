/*
 * Imports a UTF-8 text file with one word per line, after a skipped first line, into the database.
 * Every word gets the same flags at indexes 9, 25, 32 and 51 of excelIO.attr, and is inserted
 * through dbIO.dbInsert.
 */
package pelviVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class textIO {
	
	public static void readTxtFile(String filePath) {
	    String encoding = "utf-8";
	    String lineTxt=null;
	    int num=0;
	    String word="";
	    int[] wordAttr=new int[excelIO.attr.length];  
	    InputStreamReader read=null;
	    // One grammar flag, two category flags and sentiment index 51, which gives dbInsert a
	    // comment value of 4.
	    int[] allAttr= {9, 25, 32, 51};
	    dbIO db =new dbIO();
		db.getConnect();
	    try {
    		File file = new File(filePath);
	        if (file.isFile() && file.exists()) { 
	            read = new InputStreamReader(new FileInputStream(file), encoding);
	            BufferedReader bufferedReader = new BufferedReader(read);
	            // The first line is read and discarded, so the loop starts with the second line.
	            lineTxt=bufferedReader.readLine();
	            while((lineTxt = bufferedReader.readLine()) != null){
	            	num++;
	            	word=lineTxt.trim();
	            	System.out.print((num)+": "+word+',');
	            	GUI.messageText.append((num)+": "+word+',');
	            	// The inner loop writes 0 on each mismatch until it reaches a match, so a flag
	            	// ends up as 1 only if its index is in allAttr; the result is the same for
	            	// every line.
	            	for(int i=1;i<wordAttr.length;i++) {
						for(int j=0;j<allAttr.length;j++) {
							if(i==allAttr[j]) {
								wordAttr[i]=1;
								System.out.print(i+excelIO.attr[i]+' ');
								GUI.messageText.append(i+excelIO.attr[i]+' ');
								break;
							}
							else wordAttr[i]=0;
						}
					}
	            	System.out.print("\n");
	            	GUI.messageText.append("\n");
	            	db.dbInsert(word,wordAttr);
	            }
	            // This close runs only on success; the catch closes the reader after a failure.
	            read.close();
	            System.out.println(num);
	        }else{
	        	System.out.println("找不到指定的文件");
	        }
	    } catch (Exception e) {
	        System.out.println("读取文件内容出错");
	        e.printStackTrace();
	        try { if(read!=null) read.close(); } catch (Exception e2) { e2.printStackTrace(); }
	    }
	}
	
	/**
	 * Runs the import on a fixed local path.
	 */
	public static void main(String args[]) {
		String filePath = "C:\\Users\\user\\Desktop\\数字货币.txt";
		readTxtFile(filePath);
	}
}
