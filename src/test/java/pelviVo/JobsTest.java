/*
 * Runs each import, query and delete job against the test database, starting every test from empty
 * word, grammar and category tables. marks and sheet build inputs; rows and words read results
 * back, decrypting names and gathering each word's grammar and category rows, so assertions
 * compare plain strings. watchStatements wraps the shared connection to check that statements get
 * closed.
 */
package pelviVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fsc.tmse.word.encryption.AESCoder;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Each job through dbIO, excelIO and textIO on the H2 test database (pom: dbURL).
 */
public class JobsTest {
	/**
	 * The helpers read the static dbIO.conn, so emptyTables connects before any test body runs.
	 */
	dbIO db=new dbIO();
	static final String TODAY=String.format("%tF", new java.util.Date());

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	@Before
	public void emptyTables() throws Exception {
		db.getConnect();
		for(String table:new String[]{"T_Word","T_WordGrammar","T_WordCategory"})
			dbIO.conn.createStatement().execute("delete from dbo."+table);
		// With forAll set, a duplicate follows isCover without prompting; intoNum and the log are
		// static, so they are reset here or would carry over between tests.
		GUI.forAll=true;
		GUI.isCover=false;
		GUI.intoNum=0;
		GUI.messageText.setText("");
	}

	static int[] marks(int... columns) {
		// One flag per template column, zero by default; marks(1, 22) sets only indexes 1 and 22
		// to 1.
		int[] wordAttr=new int[excelIO.attr.length];
		for(int column:columns) wordAttr[column]=1;
		return wordAttr;
	}

	/** Puts a proxy in front of dbIO.conn that keeps each statement the connection makes. */
	static List<Statement> watchStatements() {
		Connection real=dbIO.conn;
		List<Statement> made=new ArrayList<Statement>();
		// Every call is forwarded to the real connection, and any Statement it returns is recorded
		// for a later isClosed check.
		dbIO.conn=(Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
			Object result=method.invoke(real, args);
			if(result instanceof Statement) made.add((Statement)result);
			return result;
		});
		return made;
	}

	/** The rows of a query, each row's columns joined by commas. */
	static List<String> rows(String sql, Object... values) throws Exception {
		PreparedStatement stml=dbIO.conn.prepareStatement(sql);
		for(int i=0;i<values.length;i++) stml.setObject(i+1, values[i]);
		ResultSet rs=stml.executeQuery();
		List<String> rows=new ArrayList<String>();
		while(rs.next()) {
			String row=rs.getString(1);
			for(int i=2;i<=rs.getMetaData().getColumnCount();i++) row+=","+rs.getString(i);
			rows.add(row);
		}
		return rows;
	}

	/** Each stored word as name,sentiment,rank,grammars,categories. */
	static List<String> words() throws Exception {
		List<String> words=new ArrayList<String>();
		for(String row:rows("select ID,NAME,COMMENT,RANK from dbo.T_Word order by ID")) {
			// NAME is Base64, which has no commas, so the split yields id, cipher name, sentiment
			// and rank.
			String[] cells=row.split(",");
			int id=Integer.parseInt(cells[0]);
			// The inner lists print through List.toString as [9, 10], hence the nested brackets in
			// expectations.
			words.add(AESCoder.decrypt(cells[1])+","+cells[2]+","+cells[3]
				+","+rows("select GRAMMAR from dbo.T_WordGrammar where WID=? order by GRAMMAR", id)
				+","+rows("select CATEGORY from dbo.T_WordCategory where WID=? order by CATEGORY", id));
		}
		return words;
	}

	@Test
	public void insertStoresWordWithItsMarks() throws Exception {
		List<Statement> made=watchStatements();
		// Expected: one T_Word row with ID 1, today's dates, UID 21 and STATE 0, plus the marks as
		// grammar and category rows.
		db.dbInsert("张三", marks(9, 10, 25, 53));
		// Every statement dbInsert opened, through createStatement or prepareStatement, must be
		// closed once it returns.
		for(Statement stml:made) assertTrue(stml.isClosed());
		assertEquals("[张三,6,400,[9, 10],[4]]", words().toString());
		assertEquals("[1,"+TODAY+","+TODAY+",21,0]", rows("select ID,CREATEDATE,LASTMODIFYDATE,UID,STATE from dbo.T_Word").toString());
		assertEquals(1, GUI.intoNum);
	}

	@Test
	public void duplicateIsKeptOrCoveredByTheChoiceForAll() throws Exception {
		db.dbInsert("词", marks(1, 22));
		// Without isCover the second insert is dropped: the word keeps ID 1 and its first marks.
		db.dbInsert("词", marks(2, 23));
		assertEquals("[1]", rows("select ID from dbo.T_Word").toString());
		assertEquals("[词,4,200,[1],[1]]", words().toString());
		GUI.isCover=true;
		// With isCover the old word is replaced by a new row, ID 2, and its grammar rows move to
		// WID 2.
		db.dbInsert("词", marks(2, 23));
		assertEquals("[2]", rows("select ID from dbo.T_Word").toString());
		assertEquals("[词,4,200,[2],[2]]", words().toString());
		assertEquals("[2]", rows("select WID from dbo.T_WordGrammar").toString());
	}

	@Test
	public void selectByUIDCountsOnlyTheDateRange() throws Exception {
		db.dbInsert("旧", marks());
		db.dbInsert("新", marks());
		PreparedStatement sql=dbIO.conn.prepareStatement("update dbo.T_Word set CREATEDATE=?, LASTMODIFYDATE=? where ID=?");
		sql.setString(1, "2020-01-01");
		sql.setString(2, "2020-01-02");
		sql.setInt(3, 1);
		sql.executeUpdate();
		assertEquals(1, db.dbSelectByUID(21, TODAY, TODAY));
		assertTrue(GUI.messageText.getText().contains("1.新\n"));
		// Word 1 now dates from 2020, so only it falls in this range, while today's range counts
		// only 新.
		assertEquals(1, db.dbSelectByUID(21, "2019-12-31", "2020-01-31"));
		assertEquals(0, db.dbSelectByUID(22, "2019-12-31", TODAY));
	}

	@Test
	public void deleteRemovesTheWordWithItsMarks() throws Exception {
		db.dbInsert("甲", marks(1, 22));
		db.dbInsert("乙", marks(2, 23));
		db.dbDelete("甲");
		assertEquals("[乙,4,200,[2],[2]]", words().toString());
		String marksSql="select WID from dbo.T_WordGrammar union all select WID from dbo.T_WordCategory";
		assertEquals("[2, 2]", rows(marksSql).toString());
		// A missing name changes nothing and logs a failure line rather than throwing.
		db.dbDelete("丙");
		assertTrue(GUI.messageText.getText().contains("丙删除失败"));
		assertEquals(1, db.getdbNum("[DB_word].[dbo].[T_Word]"));
		// 乙 keeps ID 2 after 甲 is deleted; on an empty table getMaxID gives 0.
		assertEquals(2, db.getMaxID("[DB_word].[dbo].[T_Word]"));
		db.dbDeletebyID(2);
		assertEquals("[]", words().toString());
		assertEquals("[]", rows(marksSql).toString());
		assertEquals(0, db.getdbNum("[DB_word].[dbo].[T_Word]"));
		assertEquals(0, db.getMaxID("[DB_word].[dbo].[T_WordCategory]"));
	}

	@Test
	public void selectPrintsTheStoredName() throws Exception {
		db.dbInsert("丁", marks());
		PrintStream out=System.out;
		ByteArrayOutputStream printed=new ByteArrayOutputStream();
		// Output is captured as UTF-8 and restored in finally even if a select throws.
		System.setOut(new PrintStream(printed, true, "utf-8"));
		try {
			db.dbSelect("丁");
			db.dbSelectByID(1);
		} finally {
			System.setOut(out);
		}
		// The decrypted name must appear as its own line once per call, twice in all.
		assertEquals(2, Collections.frequency(Arrays.asList(printed.toString("utf-8").split("\\R")), "丁"));
	}

	/** Writes a one-sheet .xls: the header, then a row for each line, its word and the columns marked 1. */
	File sheet(String[] header, String... lines) throws Exception {
		File file=folder.newFile("words.xls");
		WritableWorkbook wwb=Workbook.createWorkbook(file);
		WritableSheet ws=wwb.createSheet("words", 0);
		for(int i=0;i<header.length;i++) ws.addCell(new Label(i, 0, header[i]));
		for(int row=1;row<=lines.length;row++) {
			// A line such as "甲 1 23" puts the word in column 0 and "1" under columns 1 and 23; "
			// 1" leaves the name blank.
			String[] cells=lines[row-1].split(" ");
			ws.addCell(new Label(0, row, cells[0]));
			for(int i=1;i<cells.length;i++) ws.addCell(new Label(Integer.parseInt(cells[i]), row, "1"));
		}
		wwb.write();
		wwb.close();
		return file;
	}

	@Test
	public void readExcelStoresEachWordRowAndSkipsBlankNames() throws Exception {
		excelIO.readExcel(sheet(excelIO.attr, "甲 1 23 48", " 1", "乙 9").getPath());
		assertEquals("[甲,1,200,[1],[2], 乙,4,200,[9],[]]", words().toString());
		assertEquals(2, GUI.intoNum);
	}

	@Test
	public void readExcelStoresNothingWhenTheHeaderDiffers() throws Exception {
		String[] header=excelIO.attr.clone();
		// One changed header cell makes readExcel reject the whole sheet.
		header[1]="形容";
		excelIO.readExcel(sheet(header, "甲 1").getPath());
		assertEquals("[]", words().toString());
	}

	@Test
	public void readTxtFileStoresEachLineAfterTheFirst() throws Exception {
		File file=folder.newFile("words.txt");
		// The first line is read as a header; each later word gets the same fixed marks.
		Files.write(file.toPath(), "词名\n比特币\n以太坊\n".getBytes("utf-8"));
		textIO.readTxtFile(file.getPath());
		assertEquals("[比特币,4,200,[9],[4, 11], 以太坊,4,200,[9],[4, 11]]", words().toString());
		// A missing file raises no exception here and leaves the two stored words untouched.
		textIO.readTxtFile(new File(folder.getRoot(), "none.txt").getPath());
		assertEquals(2, words().size());
	}

	@Test
	public void writeExcelCreatesTheTemplateOnce() throws Exception {
		File file=new File("D:/new.xls");
		try {
			excelIO.writeExcel();
			Workbook rwb=Workbook.getWorkbook(file);
			assertEquals(55, rwb.getSheet(0).getColumns());
			for(int i=0;i<55;i++) assertEquals(excelIO.attr[i], rwb.getSheet(0).getCell(i, 0).getContents());
			rwb.close();
			// The one byte surviving the second call shows an existing template is not replaced.
			Files.write(file.toPath(), new byte[]{1});
			excelIO.writeExcel();
			assertArrayEquals(new byte[]{1}, Files.readAllBytes(file.toPath()));
		} finally {
			file.delete();
			// File.delete removes the directory only if it is left empty.
			file.getParentFile().delete();
		}
	}
}
