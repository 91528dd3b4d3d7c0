/*
 * Panel for building a user's spoken-command models: the user names a profile, checks it to create
 * its directory, then records one sample per required command. The combo lists the Controller's
 * required command names and the text area shows the selected command's description, both indexed
 * by the order of that map's entries. Clicking the record label toggles between starting a
 * recording into the user directory under the command's name with a .wav suffix, and stopping it
 * and building a gmm model from that file. The check flag gates recording: the check button or
 * edit mode sets it and the caret listener recomputes it, while userPath is what the enclosing
 * dialog reads through GetUserPath.
 */
package sydetix.view;

import sydetix.main.SydetixApp;
import sydetix.model.extra.Controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class SoundModelRecord extends JPanel {

    //the text area with command explication
    private JTextArea taDescription = null;
    //the state of the recording button
    private boolean isSelected = false;
    //the path of the audio file
    private String audioFilePath = null;
    //the path of the user directory
    private String userPath = null;
    //whether the user name was checked
    private boolean check = false;
    //the user file
    private File m_user = null;

    /** Creates new form SoundModelRecord */
    public SoundModelRecord() {
        // initComponents must run first, because initCombo fills the combo and the text holder
        // that it creates.
        initComponents();
        initCombo();
    }

    /**
     * An existing directory puts the panel into edit mode for that user; any other File leaves it
     * like the no-argument panel, unchecked and with an editable name.
     */
    public SoundModelRecord(File user) {
        initComponents();
        initCombo();
        if (user.exists()) {
            if (user.isDirectory()) {
                m_user = user;
                initEdit();
            }
        }
    }

    private void initEdit() {
        // The name is the text after the last separator, so /users/u1 gives u1.
        tfUserName.setText(m_user.getAbsolutePath().substring(m_user.getAbsolutePath().lastIndexOf(System.getProperty("file.separator")) + 1));
        tfUserName.setEditable(false);
        userPath = m_user.getAbsolutePath();
        // check is set last because setText above can fire the caret listener, which at that
        // moment sees a null userPath and clears check; once check is true, recording can start
        // without pressing Check.
        check = true;
    }

    private void initCombo() {
        // Clears the four placeholder items that initComponents puts in.
        cbCommandName.removeAllItems();
        System.out.println("Comb:" + Controller.getInstance().GetRequiredCommandsFromTheGame().size());
        Object[] commands = Controller.getInstance().GetRequiredCommandsFromTheGame().entrySet().toArray();
        for (int i = 0; i < commands.length; i++) {
            // Items are the map keys in entry-set order; adding the first item to the empty combo
            // selects it and fires the action listener while taDescription is still null.
            cbCommandName.addItem(((Map.Entry) commands[i]).getKey());
        }
        if (commands.length != 0) {
            cbCommandName.setSelectedIndex(0);
            // The text area is created once, for the first command, and later selections only
            // replace its text.
            taDescription = new JTextArea((String) ((Map.Entry) commands[0]).getValue());
            taDescription.setEditable(false);
            pnTextHolder.add(taDescription);
        } else {
            // With no required commands no text area is created, so taDescription stays null and
            // the combo handler always returns early.
            JOptionPane.showMessageDialog(this, "No command list found!", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Get the user directory path
     * @return user directory path
     */
    public String GetUserPath() {
        // Null until a name has been checked or edit mode has set it.
        return userPath;
    }

    private void initComponents() {

        cbCommandName = new JComboBox<>();
        tfUserName = new JTextField();
        lbUsername = new JLabel();
        pnTextHolder = new JPanel();
        pnRecord = new JPanel();
        lbRecord = new JLabel();
        lbCombo = new JLabel();
        lbButton = new JLabel();
        btCheck = new JButton();
        btSettings = new JButton();

        setName("Form");

        // Placeholder items only; initCombo replaces them with the command names right after.
        cbCommandName.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        cbCommandName.setName("cbCommandName");
        cbCommandName.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cbCommandNameActionPerformed(evt);
            }
        });

        tfUserName.setName("tfUserName");
        tfUserName.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent evt) {
                tfUserNameCaretUpdate(evt);
            }
        });

        ResourceMap resourceMap = Application.getInstance(SydetixApp.class).getContext().getResourceMap(SoundModelRecord.class);
        lbUsername.setText(resourceMap.getString("lbUsername.text"));
        lbUsername.setName("lbUsername");

        pnTextHolder.setName("pnTextHolder");
        pnTextHolder.setLayout(new BorderLayout());

        pnRecord.setBackground(resourceMap.getColor("pnRecord.background"));
        pnRecord.setName("pnRecord");
        pnRecord.setLayout(new BorderLayout());

        lbRecord.setBackground(resourceMap.getColor("lbRecord.background"));
        lbRecord.setHorizontalAlignment(SwingConstants.CENTER);
        lbRecord.setText(resourceMap.getString("lbRecord.text"));
        lbRecord.setName("lbRecord");
        lbRecord.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                lbRecordMouseClicked(evt);
            }
        });
        lbRecord.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseMoved(MouseEvent evt) {
                lbRecordMouseMoved(evt);
            }
        });
        pnRecord.add(lbRecord, BorderLayout.CENTER);

        lbCombo.setText(resourceMap.getString("lbCombo.text"));
        lbCombo.setName("lbCombo");

        lbButton.setText(resourceMap.getString("lbButton.text"));
        lbButton.setName("lbButton");

        btCheck.setText(resourceMap.getString("btCheck.text"));
        btCheck.setName("btCheck");
        btCheck.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btCheckActionPerformed(evt);
            }
        });

        btSettings.setText(resourceMap.getString("btSettings.text"));
        // Settings stays disabled until the check button creates a new user.
        btSettings.setEnabled(false);
        btSettings.setName("btSettings");
        btSettings.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btSettingsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(lbButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE).addComponent(pnRecord, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)).addComponent(pnTextHolder, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE).addComponent(cbCommandName, 0, 344, Short.MAX_VALUE).addComponent(lbCombo, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(lbUsername, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(btSettings, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(tfUserName, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btCheck))))).addContainerGap()));
        // pnTextHolder is fixed at 68 pixels high and pnRecord at 110 by 33, so the description
        // area and the record button keep their size.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lbUsername).addComponent(tfUserName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btCheck)).addGap(18, 18, 18).addComponent(btSettings).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 13, Short.MAX_VALUE).addComponent(lbCombo).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cbCommandName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pnTextHolder, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE).addGap(33, 33, 33).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(pnRecord, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE).addGap(14, 14, 14)).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(lbButton).addGap(24, 24, 24)))));
    }

    private void cbCommandNameActionPerformed(ActionEvent evt) {

        // Guards against the events fired while initCombo fills the combo before taDescription
        // exists, and against an empty selection.
        if (cbCommandName.getSelectedIndex() == -1 || taDescription == null) {
            return;
        }
        Object[] commands = Controller.getInstance().GetRequiredCommandsFromTheGame().entrySet().toArray();
        // The selected index is matched against a freshly fetched entry array, so the third name
        // shown reads commands[2]; this holds only while the map returns its entries in the same
        // order on every call.
        taDescription.setText((String) ((Map.Entry) commands[cbCommandName.getSelectedIndex()]).getValue());

    }

    private void lbRecordMouseMoved(MouseEvent evt) {
        // The cursor is set on pnRecord; the label has no cursor of its own and shows its
        // parent's.
        pnRecord.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private void lbRecordMouseClicked(MouseEvent evt) {

        // isSelected true means a recording is running, so this click stops it.
        if (isSelected) {
            lbRecord.setText("Start");
            pnRecord.setBackground(new Color(255, 153, 153));
            isSelected = false;
            cbCommandName.setEnabled(true);
            tfUserName.setEnabled(true);

            // StopRecord comes before CreateGmm, which gets the same path that StartRecord wrote
            // to; clearing audioFilePath afterwards keeps it non-null only while a recording runs.
            Controller.getInstance().StopRecord();
            Controller.getInstance().CreateGmm(audioFilePath);
            audioFilePath = null;
        } else {

            // Recording needs a checked name because the wav path is built from userPath.
            if (!check) {
                JOptionPane.showMessageDialog(this, "You need to press the check button before continuing!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // There is no selection when the command list was empty.
            if (cbCommandName.getSelectedIndex() == -1) {
                return;
            }
            lbRecord.setText("Stop");
            pnRecord.setBackground(new Color(153, 255, 153));
            isSelected = true;
            // The combo and name field are locked while recording, so the command and the name
            // behind audioFilePath cannot change until Stop.
            cbCommandName.setEnabled(false);
            tfUserName.setEnabled(false);

            Object[] commands = Controller.getInstance().GetRequiredCommandsFromTheGame().entrySet().toArray();
            // For example, userPath /users/u1 with command key jump gives /users/u1/jump.wav on a
            // Unix system; the key is joined through its string form.
            audioFilePath = userPath + System.getProperty("file.separator")
                    + ((Map.Entry) commands[cbCommandName.getSelectedIndex()]).getKey() + ".wav";

            Controller.getInstance().StartRecord(audioFilePath);
        }
    }

    private void btCheckActionPerformed(ActionEvent evt) {
        int retVal;
        if (tfUserName.getText().isEmpty()) {
            JOptionPane.showMessageDialog(this, "No username specified!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The profile directory sits under the Controller's users root and takes the typed text as
        // its name.
        File user = new File(Controller.getInstance().GetUsersRootPathForGame() + System.getProperty("file.separator") + tfUserName.getText());
        // An existing name is refused, so Check only ever creates new users; existing users reach
        // this panel through edit mode.
        if (user.exists()) {
            JOptionPane.showMessageDialog(this, "Username already exists!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        retVal = JOptionPane.showConfirmDialog(this, "Do you want to create this user?");
        // No, Cancel or closing the dialog leaves the user unchecked.
        if (JOptionPane.YES_OPTION == retVal) {
            // mkdirs also creates any missing parent directories; if it fails, check and userPath
            // keep their earlier values.
            boolean newFolder = user.mkdirs();
            if (!newFolder) {
                JOptionPane.showMessageDialog(this, "Failed to create directorie!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            userPath = user.getAbsolutePath();
            check = true;

            // The new user is registered with the Controller as soon as its directory exists,
            // before any command is recorded.
            Controller.getInstance().SetUserForGame(userPath);

            btSettings.setEnabled(true);
        }
    }

    /**
     * Runs on every text change and caret move, including text set from code.
     */
    private void tfUserNameCaretUpdate(CaretEvent evt) {

        // Editing the name clears check, and the new name must then be checked before recording.
        // A caret move that leaves the checked user's name, such as a click, keeps it.
        check = userPath != null && tfUserName.getText().equals(new File(userPath).getName());
    }

    private void btSettingsActionPerformed(ActionEvent evt) {
        // Each press builds a new SettingsView with no owner window.
        SettingsView settings = new SettingsView(null, true, true);
        settings.setVisible(true);
    }
    // Variables declaration - do not modify
    private JButton btCheck;
    private JButton btSettings;
    /**
     * A raw JComboBox, so its items are plain Objects: the map keys added by initCombo.
     */
    private JComboBox cbCommandName;
    private JLabel lbButton;
    private JLabel lbCombo;
    private JLabel lbRecord;
    private JLabel lbUsername;
    private JPanel pnRecord;
    private JPanel pnTextHolder;
    private JTextField tfUserName;
    // End of variables declaration
}
