package pelviVo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The main window. The static fields exist as soon as the class loads, so dbIO, excelIO and
 * textIO also work from their own mains without the window.
 */
public class GUI {
	static JTextArea messageText=new JTextArea(25,70);
	static int intoNum=0;
	static boolean forAll=false;
	static boolean isCover=false;

	/**
	 * Imports the chosen file, an Excel template or a text list, and tells how many words were
	 * inserted.
	 */
	static void importFile(JFrame frame,boolean excel) {
		JFileChooser chooser=new JFileChooser();
		if(chooser.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION) {
			intoNum=0;
			String path=chooser.getSelectedFile().getPath();
			if(excel) excelIO.readExcel(path);
			else textIO.readTxtFile(path);
			messageText.append("共插入"+intoNum+"个词条\n");
		}
	}

	public static void main(String[] args) {
		// One connection for 查询 and 删除. The imports connect by themselves.
		dbIO db=new dbIO();
		db.getConnect();
		JFrame frame=new JFrame("词库管理");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JButton excelButton=new JButton("导入Excel");
		excelButton.addActionListener(e -> importFile(frame,true));
		JButton txtButton=new JButton("导入TXT");
		txtButton.addActionListener(e -> importFile(frame,false));
		JButton newButton=new JButton("新建模板");
		newButton.addActionListener(e -> excelIO.writeExcel());
		// Unchecked, isRe asks for each word that already exists.
		JCheckBox allBox=new JCheckBox("全部应用");
		allBox.addActionListener(e -> forAll=allBox.isSelected());
		JCheckBox coverBox=new JCheckBox("覆盖");
		coverBox.addActionListener(e -> isCover=coverBox.isSelected());
		JPanel importPanel=new JPanel();
		importPanel.add(excelButton);
		importPanel.add(txtButton);
		importPanel.add(newButton);
		importPanel.add(allBox);
		importPanel.add(coverBox);

		String today=String.format("%tF", new Date());
		JTextField uidText=new JTextField(String.valueOf(dbIO.UID),4);
		JTextField startText=new JTextField(today,8);
		JTextField endText=new JTextField(today,8);
		JButton selectButton=new JButton("查询");
		selectButton.addActionListener(e -> {
			int num=db.dbSelectByUID(Integer.parseInt(uidText.getText().trim()),startText.getText().trim(),endText.getText().trim());
			messageText.append("共查询到"+num+"个词条\n");
		});
		JPanel selectPanel=new JPanel();
		selectPanel.add(new JLabel("UID"));
		selectPanel.add(uidText);
		selectPanel.add(new JLabel("起始日期"));
		selectPanel.add(startText);
		selectPanel.add(new JLabel("截止日期"));
		selectPanel.add(endText);
		selectPanel.add(selectButton);

		JTextField wordText=new JTextField(12);
		JButton deleteButton=new JButton("删除");
		deleteButton.addActionListener(e -> db.dbDelete(wordText.getText().trim()));
		JPanel deletePanel=new JPanel();
		deletePanel.add(new JLabel("词名"));
		deletePanel.add(wordText);
		deletePanel.add(deleteButton);

		JPanel topPanel=new JPanel(new GridLayout(3,1));
		topPanel.add(importPanel);
		topPanel.add(selectPanel);
		topPanel.add(deletePanel);
		frame.add(topPanel,BorderLayout.NORTH);
		frame.add(new JScrollPane(messageText),BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
