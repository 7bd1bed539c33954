/*
 * Keeps one static JDBC connection to a SQL Server word database and reads, counts, inserts and
 * deletes word rows in T_Word together with their linked rows in T_WordGrammar and T_WordCategory.
 * getConnect must run first, because every other method uses the static conn it sets. Word names
 * are stored as AESCoder.encrypt output, so lookups encrypt the plain word and compare it with
 * NAME, and results are decrypted before they are shown. dbInsert takes new IDs from getMaxID and
 * asks isRe about duplicates; isRe may call dbDelete before the new rows are written. Progress and
 * errors go to the console and to GUI.messageText.
 */
package pelviVo;

import com.fsc.tmse.word.encryption.AESCoder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Instances only hold connection settings; conn and UID are static, so a getConnect on any
 * instance replaces the connection every instance uses.
 */
public class dbIO {
		String driverName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
		/**
		 * A system property named dbURL overrides this default URL.
		 */
		String dbURL = System.getProperty("dbURL", "jdbc:sqlserver://203.0.113.10:1433;DatabaseName=DB_word");
		String userName = "sa";
		String userPwd = "YOUR_DB_PASSWORD";
		/**
		 * Written as the sixth value of every T_Word row that dbInsert adds.
		 */
		static int UID = 21;
		/**
		 * Set to null at the start of each getConnect, so after a failed reconnect every method
		 * hits an exception and reports failure through its catch block.
		 */
		static Connection conn;
				
		/**
		 * Returns the largest ID by reading the last row of an ID-ordered select, or 0 on an empty
		 * table or any error; with IDs 3, 7 and 12 it returns 12, and dbInsert then uses 13.
		 * tableName goes straight into the SQL text, so callers pass the full bracketed name.
		 */
		public  int getMaxID(String tableName){
			int maxId=0;
			try {
				Statement stml=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				String sql="SELECT * FROM "+tableName +" order by ID";
				ResultSet rs= stml.executeQuery(sql);
				// rs.last() needs the scroll-insensitive statement created above. On an empty
				// table it returns false and maxId stays 0.
				if(rs.last()) maxId = rs.getInt("ID");
				rs.close();
				stml.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.print("连接失败");
			}
			return maxId;
		}
		
		/**
		 * COUNT(*) always yields exactly one row, so the single next() is enough; any error
		 * returns 0.
		 */
		public  int getdbNum(String tableName){
			int num=0;
			try {
				Statement stml=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				String sql="SELECT COUNT(*) FROM "+tableName ;
				ResultSet rs= stml.executeQuery(sql);
		        rs.next();
		        num=rs.getInt(1);
		        System.out.println("数据库"+tableName+"中的总条数为："+num);
		        rs.close();
		        stml.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.print("连接失败");
			}
			return num;
		}
		
		/**
		 * Returns true only when the driver class loads and the connection opens; callers in this
		 * document ignore the result.
		 */
		public  Boolean getConnect(){
			Boolean connResult=false;
			conn = null;
			try {
				Class.forName(driverName);
				conn = DriverManager.getConnection(dbURL,userName,userPwd);


				System.out.println("连接数据库成功");
				connResult=true;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.print("连接失败");
			}
			return connResult;	
		}
		
		/**
		 * Prints the decrypted name and the ID of each row whose stored name matches the encrypted
		 * word.
		 */
		public void dbSelect(String nameNow){
			String name=AESCoder.encrypt(nameNow);
			// isRe may prompt the user and delete the existing row. Rows are listed only when the
			// word exists and was kept, or when the check failed.
			if(isRe(nameNow)){
				try {
					Statement stml=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
					ResultSet rs= stml.executeQuery("SELECT * FROM [DB_word].[dbo].[T_Word] where NAME='"+name+"'");
					while(rs.next()){
						String name2 = AESCoder.decrypt(rs.getString("NAME"));
						int id=rs.getInt("ID");
						System.out.println(name2);
						for(int i=1;i<9;i++){
							System.out.println(id);
						}
						
					}
					rs.close();
					stml.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.out.print("查找失败");
				}
			}

		}
		
		/**
		 * Counts the user's rows whose CREATEDATE is on or after createDate and LASTMODIFYDATE on
		 * or before lastModifyDate, appending each decrypted name as "1.name", "2.name" and so on.
		 * On an error it returns the count reached so far.
		 */
		public int dbSelectByUID(int uid,String createDate,String lastModifyDate){
			int countNum=0;
			try {
				PreparedStatement stml=conn.prepareStatement("SELECT * FROM [DB_word].[dbo].[T_Word] where UID=? and CREATEDATE>=? and LASTMODIFYDATE<=?",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				stml.setInt(1, uid);
				stml.setString(2, createDate);
				stml.setString(3, lastModifyDate);
				ResultSet rs= stml.executeQuery();
				while(rs.next()){
					countNum++;
					String name= AESCoder.decrypt(rs.getString("NAME"));
					GUI.messageText.append(countNum+"."+name+"\n");
				}
				rs.close();
				stml.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.print("查找失败");
			}
			return countNum;

		}
		
		/**
		 * Prints the decrypted name of the row with this ID, or nothing if no row matches.
		 */
		public void dbSelectByID(int id){
			try {
				Statement stml=conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				ResultSet rs= stml.executeQuery("SELECT * FROM [DB_word].[dbo].[T_Word] where ID="+id);
				while(rs.next()){
					String name = AESCoder.decrypt(rs.getString("NAME"));
					System.out.println(name);
				}
				rs.close();
				stml.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.print("查找失败");
			}

		}
		
		/**
		 * Finds the word's ID through its encrypted name, then deletes the word row and every
		 * grammar and category row whose WID points to it.
		 */
		public void dbDelete(String nameNow) {
			String name=AESCoder.encrypt(nameNow);
			try {
				Statement stml=conn.createStatement();
				ResultSet rs=stml.executeQuery("SELECT * FROM [DB_word].[dbo].[T_Word] where NAME='"+name+"'");
				// With no matching row, next() is false and the statement is closed, so getInt throws
				// and the catch reports the delete as failed. Only the first match's ID is used.
				if(!rs.next()) stml.close();
				int id=rs.getInt("ID");
				System.out.print(id);
				GUI.messageText.append("原ID："+id+" ");
				// Each of the three deletes is a separate statement, run in the order word,
				// grammar, category.
				PreparedStatement sql = conn.prepareStatement("delete from [DB_word].[dbo].[T_Word] where ID=?");
				sql.setInt(1, id);
				sql.execute();
				sql.close();
				PreparedStatement sql2 = conn.prepareStatement("delete from [DB_word].[dbo].[T_WordGrammar] where WID=?");
				sql2.setInt(1, id);
				sql2.execute();
				sql2.close();
				PreparedStatement sql3 = conn.prepareStatement("delete from [DB_word].[dbo].[T_WordCategory] where WID=?");
				sql3.setInt(1, id);
				sql3.execute();
				sql3.close();
				System.out.print("删除成功\n");
				GUI.messageText.append(nameNow+" 删除成功!\n");
				rs.close();
				stml.close();
			}catch (Exception e) {
				e.printStackTrace();
				System.out.print("删除失败\n");
				GUI.messageText.append(nameNow+"删除失败\n");
			}
		}
		
		/**
		 * Runs the same three deletes as dbDelete for a known ID, without the name lookup and
		 * without writing to GUI.messageText.
		 */
		public void dbDeletebyID(int id) {
			try {

				PreparedStatement sql = conn.prepareStatement("delete from [DB_word].[dbo].[T_Word] where ID=?");
				sql.setInt(1, id);
				sql.execute();
				sql.close();
				PreparedStatement sql2 = conn.prepareStatement("delete from [DB_word].[dbo].[T_WordGrammar] where WID=?");
				sql2.setInt(1, id);
				sql2.execute();
				sql2.close();
				PreparedStatement sql3 = conn.prepareStatement("delete from [DB_word].[dbo].[T_WordCategory] where WID=?");
				sql3.setInt(1, id);
				sql3.execute();
				sql3.close();
				System.out.print(id+"删除成功\n");
			}catch (Exception e) {
				e.printStackTrace();
				System.out.print("删除失败\n");
			}
		}		
		
		/**
		 * wordAttr uses the same indexes as excelIO.attr, where index 0 is the word column and is
		 * never read here.
		 */
		public void dbInsert(String word,int[] wordAttr){
			Date date = new Date();
			String name=AESCoder.encrypt(word);
			// The new ID is taken before isRe runs.
			int id=getMaxID("[DB_word].[dbo].[T_Word]")+1;
			// %tF gives the date in year-month-day form; the same text is stored as both the
			// create and the last-modified date.
			String time=String.format("%tF", date);			
			// comment starts at 4, the value a flag at index 51 would give. The loop keeps the
			// last set flag, so flags at 49 and 52 give 5.
			int comment=4;
			int rank=200;
			// columns 48-54 hold the sentiment levels
			for(int i=1;i<8;i++){
				if(wordAttr[47+i]==1) comment=i;
			}
			// A flag at index 10 raises rank from 200 to 400.
			if(wordAttr[10]==1) rank=400;	
			try {
				int num;
				// True means the word exists and is kept, or the check failed, so nothing is inserted.
				if(isRe(word)) {
				}
				else {			
					// Values are positional: ID, encrypted name, comment, create date, modify
					// date, UID, rank and 0.
					PreparedStatement sql = conn.prepareStatement("insert into [DB_word].[dbo].[T_Word] values(?,?,?,?,?,?,?,?)");
					sql.setInt(1, id);
					sql.setString(2, name);
					sql.setInt(3,comment);
					sql.setString(4, time);
					sql.setString(5, time);
					sql.setInt(6, UID);
					sql.setInt(7, rank);
					sql.setInt(8, 0);
					sql.executeUpdate();
					sql.close();
					// columns 1-21 are grammar attributes
					for(int i=1;i<22;i++){
						if(wordAttr[i]==1) {
							PreparedStatement sql2 = conn.prepareStatement("insert into [DB_word].[dbo].[T_WordGrammar] values(?,?,?)");
							// The grammar ID is read again before each insert, because each insert
							// raises the table's maximum.
							num=getMaxID("[DB_word].[dbo].[T_WordGrammar]")+1;
							sql2.setInt(1, num);
							sql2.setInt(2,id);
							sql2.setInt(3, i);
							sql2.executeUpdate();								
							sql2.close();
						}
					}
					// columns 22-47 are categories
					for(int i=1;i<27;i++){
						if(wordAttr[i+21]==1) {
							PreparedStatement sql3 = conn.prepareStatement("insert into [DB_word].[dbo].[T_WordCategory] values(?,?,?)");
							// The category code stored is i from 1 to 26, while the flag is read
							// at i+21, so a flag at index 22 stores code 1.
							num=getMaxID("[DB_word].[dbo].[T_WordCategory]")+1;
							sql3.setInt(1, num);
							sql3.setInt(2,id);
							sql3.setInt(3, i);
							sql3.executeUpdate();								
							sql3.close();
						}
					}
						System.out.println("插入成功");
						// Counts only words that were actually inserted.
						GUI.intoNum++;
						GUI.messageText.append("新‘"+word+"’插入成功!\n\n");

				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("插入失败");
				GUI.messageText.append("插入失败\n\n");
			}
		}
		
		/**
		 * Returns true if the word exists and is kept, or if the check fails. To overwrite, the
		 * old word and its grammar and category rows are deleted and false is returned, so the
		 * caller inserts it anew. When GUI.forAll is set, GUI.isCover decides without a dialog.
		 */
		public boolean isRe(String nameNow) {
			boolean re=false;
			String name=AESCoder.encrypt(nameNow);
			System.out.println(name);
			try {
				Statement stm = conn.createStatement();
				ResultSet rs = stm.executeQuery("select * from [DB_word].[dbo].[T_Word] where NAME='"+name+"'");
				// A single matching row is enough to treat the word as existing.
				if(rs.next()){
					re=true;
					System.out.println("已存在");
					GUI.messageText.append("已存在,");
					if(GUI.forAll) {
						if(GUI.isCover) {
							dbDelete(nameNow);			
							re=false;
						}else re=true;
						
					}else {
						// The dialog has no parent and blocks until answered; any answer other
						// than yes, including closing it, keeps the existing word.
						int res=JOptionPane.showConfirmDialog(null, "‘"+nameNow+"’已存在,是否覆盖？", "是否覆盖", JOptionPane.YES_NO_OPTION);
						if(res==JOptionPane.YES_OPTION) {
							System.out.println("选择是");
							GUI.messageText.append("覆盖该词条\n");
							dbDelete(nameNow);			
							re=false;
						}else {
							System.out.println("选择否");
							GUI.messageText.append("跳过该词条\n\n");
						}
					}
					
				} 					
				else {
					System.out.println("不存在");
					GUI.messageText.append("不存在,");
				}
				rs.close();
				stm.close();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("查询失败");
				// A failed check returns true, so dbInsert inserts nothing.
				re=true;
			}
			return re;

		}
		
		/**
		 * Connects, ignores the result, and prints the decryption of a fixed encrypted string.
		 */
		public static void main(String[] args){
			dbIO test =new dbIO();
			test.getConnect();
			String num=AESCoder.decrypt("8eySpA8fkRodXGGjDwMLGw==");
			
			System.out.println(num);
		}

}
