/*
 * Imports words from the first sheet of an .xls workbook into the database, and creates an empty
 * template workbook whose header row is attr. readExcel accepts a sheet only if its header row
 * equals attr exactly. It then turns each data row with a word into a 0/1 flag array indexed like
 * attr and hands it to dbIO.dbInsert; textIO reuses attr and this indexing.
 */
package pelviVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.swing.JOptionPane;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class excelIO {
	/**
	 * Index 0 is the word column, 1 to 21 are grammar attributes, 22 to 47 categories and 48 to 54
	 * the seven sentiment levels, matching the ranges dbInsert reads.
	 */
	static String[] attr={"词名","形容词","连词","副词","叹词","方位词","成语","简称略语","习用语","名词","人名","地名","机构团体","其他专名","拟声词","介词","数量词","代词","处所词","时间词","助词","动词","所有","时政","法治","财经","社会","文化","教育","体育","军事","健康","科技","环保","传媒","生活","消费","国际","娱乐","房产","旅游","股票","彩票","理财","汽车","公益","港澳台","外文","最大贬义","中等贬义","最小贬义","中性","最小褒义","中等褒义","最大褒义"};
	public static void readExcel(String fp) {
		dbIO db =new dbIO();
		db.getConnect();
		try (InputStream is = new FileInputStream(fp)) {
			Workbook rwb = Workbook.getWorkbook(is); 
			Sheet rst = rwb.getSheet(0);
			int rsColumns = rst.getColumns();
			int rsRows = rst.getRows();
			int[] wordAttr=new int[attr.length];
			String word="";
			String[] thisAttr=new String[attr.length];
			// thisAttr has attr's length, so a sheet with more columns throws and ends in the
			// catch. A sheet with fewer columns leaves null entries, so deepEquals fails.
			for(int i=0;i<rsColumns;i++){
				thisAttr[i]=rst.getCell(i, 0).getContents().trim(); 
			}
			if(Arrays.deepEquals(attr,thisAttr)) {
				// Row 0 is the header, so data starts at row 1; rows with a blank first cell are
				// skipped.
				for (int i = 1; i < rsRows; i++) {
					word = rst.getCell(0, i).getContents().trim();
					if(!word.isEmpty()){
						System.out.print(word+',');
						GUI.messageText.append(word+',');
						for(int j=1;j<rsColumns;j++){
							// Any non-blank cell sets the flag, whatever it contains. Because the
							// header matched, every flag from 1 to the end is rewritten for each
							// row, so values from the previous row never carry over.
							if(!rst.getCell(j, i).getContents().trim().isEmpty()) {
								System.out.print(j+attr[j]+' ');
								GUI.messageText.append(j+attr[j]+' ');
								wordAttr[j]=1;
							}else wordAttr[j]=0;
						}
						GUI.messageText.append("\n");
					db.dbInsert(word,wordAttr);	
					}
				}
			}else {
				JOptionPane.showMessageDialog(null,"导入文件内容格式与模板不符，请检查！", "内容格式不符", JOptionPane.ERROR_MESSAGE);
				GUI.messageText.append("导入文件内容格式不符\n");
			}

			rwb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the attr header row to a fixed path, creating parent directories first. If the file
	 * already exists it only shows an error dialog.
	 */
	public static  void writeExcel() {
		try {
			File filewrite=new File("D:/new.xls");
			if(!filewrite.exists()) {
				filewrite.getParentFile().mkdirs();
				filewrite.createNewFile();
				OutputStream os = new FileOutputStream(filewrite);
				WritableWorkbook wwb = Workbook.createWorkbook(os);
				WritableSheet ws = wwb.createSheet("new", 0);
				for(int i=0;i<attr.length;i++) {
					Label label = new Label(i,0,attr[i]);			
					ws.addCell(label);
				}
				wwb.write();  
				wwb.close();	
				os.close();
				JOptionPane.showMessageDialog(null,"new.xls文件已新建成功", "新建成功", JOptionPane.INFORMATION_MESSAGE);
			}else JOptionPane.showMessageDialog(null,"new.xls已经存在！", "文件已存在", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]) {
	}
}
