/*
 * Modal dialog in which the player picks the set of spoken-command models to use: record a new
 * user, choose an existing user, or take the default set. The New and User buttons swap a record
 * panel or a user-selection panel into pnContent and set m_mode, and Load then reads the user path
 * from the panel that m_mode names. Load and Default fetch the chosen user's gmm files through the
 * Controller and, once they pass a check, prepare that user's configuration and hide the dialog.
 * The caller then reads the fetched files through GetModelFiles. Edit preloads an existing user
 * directory into the record panel.
 */
package sydetix.view;

import sydetix.main.SydetixApp;
import sydetix.model.extra.Controller;
import sydetix.model.extra.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class SoundCommandSelection extends JDialog {

    //the panel for modify a profile
    private SoundModelRecord pnRecord = null;
    //the panel for selecting a user
    private SelectExistingUser pnUser = null;
    //the loaded gmm files
    private File[] gmmFiles = null;
    //dialog mode: 1 new user, 2 existing user
    private int m_mode = 0;

    /**
     * The modal argument goes to JDialog, but initComponents then calls setModal(true), so the
     * dialog always ends up modal and setVisible(true) blocks its caller until the dialog is
     * hidden.
     */
    public SoundCommandSelection(Frame parent, boolean modal) {

        super(parent, modal);
        initComponents();
    }

    /**
     * Getter for gmm files.
     * @return the gmm files
     */
    public File[] GetModelFiles() {
        // Holds the array from the latest GetGmmFiles call made by Load or Default, or null if
        // none was made; a rejected attempt also leaves its array here.
        return gmmFiles;
    }

    /**
     * initialize the edit mode for user
     * @param user the user
     */
    public void Edit(File user) {
        // The File constructor of SoundModelRecord enters edit mode only when user is an existing
        // directory, but the config files below are loaded either way.
        pnRecord = new SoundModelRecord(user);
        pnContent.removeAll();
        // With pnContent's BorderLayout, add without a constraint puts the panel in the center,
        // where it fills the whole area.
        pnContent.add(pnRecord);
        // updateUI resets the panel's UI delegate, which revalidates and repaints it, so the
        // swapped-in panel is laid out and drawn.
        pnContent.updateUI();

        // Each config path is the user directory joined with the platform separator; for example,
        // a user at /u/p on a Unix system gives /u/p/gmm.conf, /u/p/features.conf and
        // /u/p/other.conf.
        Settings.LoadConfig(user.getAbsolutePath() + System.getProperty("file.separator") + "gmm.conf",
                user.getAbsolutePath() + System.getProperty("file.separator") + "features.conf",
                user.getAbsolutePath() + System.getProperty("file.separator") + "other.conf");
    }

    private void initComponents() {

        btUser = new JButton();
        btDefault = new JButton();
        btNew = new JButton();
        lbQuestion = new JLabel();
        pnContent = new JPanel();
        btLoad = new JButton();

        // Closing the window disposes the dialog, while the buttons only hide it with
        // setVisible(false).
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal(true);
        setName("Form");
        setResizable(false);

        // The resource map comes from the running SydetixApp instance, and texts are looked up by
        // component name plus ".text".
        ResourceMap resourceMap = Application.getInstance(SydetixApp.class).getContext().getResourceMap(SoundCommandSelection.class);
        btUser.setText(resourceMap.getString("btUser.text"));
        btUser.setName("btUser");
        // Only btUser gets a fixed preferred size, and the layout holds it at that size, while
        // btNew may stretch.
        btUser.setPreferredSize(new Dimension(67, 23));
        btUser.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btUserActionPerformed(evt);
            }
        });

        btDefault.setText(resourceMap.getString("btDefault.text"));
        btDefault.setName("btDefault");
        btDefault.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btDefaultActionPerformed(evt);
            }
        });

        btNew.setText(resourceMap.getString("btNew.text"));
        btNew.setName("btNew");
        btNew.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btNewActionPerformed(evt);
            }
        });

        lbQuestion.setText(resourceMap.getString("lbQuestion.text"));
        lbQuestion.setName("lbQuestion");

        pnContent.setName("pnContent");
        pnContent.setLayout(new BorderLayout());

        btLoad.setText(resourceMap.getString("btLoad.text"));
        btLoad.setName("btLoad");
        btLoad.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btLoadActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally: the question label, then a row of New, Default and User with fixed gaps,
        // then pnContent across the width with a preferred width of 380, then Load placed toward
        // the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(51, 51, 51).addComponent(lbQuestion).addContainerGap(61, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGap(84, 84, 84).addComponent(btNew, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(btDefault).addGap(18, 18, 18).addComponent(btUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(81, 81, 81)).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(pnContent, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap()).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap(150, Short.MAX_VALUE).addComponent(btLoad).addGap(139, 139, 139)));
        // Vertically pnContent is fixed at exactly 282 pixels, so any swapped-in panel gets that
        // height whatever its own preferred size.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lbQuestion, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(btDefault).addComponent(btUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btNew)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pnContent, GroupLayout.PREFERRED_SIZE, 282, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(btLoad).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));


        // pack sizes the dialog once from these layout preferences; setResizable(false) keeps that
        // size afterwards.
        pack();
    }

    private void btNewActionPerformed(ActionEvent evt) {

        pnContent.removeAll();
        // Each press builds a fresh record panel, discarding the state of the previous one.
        pnRecord = new SoundModelRecord();
        pnContent.add(pnRecord);
        pnContent.updateUI();
        // Mode 1 makes Load read pnRecord.
        m_mode = 1;
    }

    private void btLoadActionPerformed(ActionEvent evt) {

        // While m_mode is still 0, neither New nor User has been pressed and Load does nothing;
        // switching panels leaves the other panel field set, so m_mode alone decides which one is
        // read.
        switch (m_mode) {
            case 1:
                if (pnRecord != null) {
                    // A null path means no name has been checked in the record panel yet, and Load
                    // returns without a message.
                    if (pnRecord.GetUserPath() == null) {
                        return;
                    }
                    gmmFiles = Controller.getInstance().GetGmmFiles(new File(pnRecord.GetUserPath()));
                    if (gmmFiles == null) {
                        JOptionPane.showMessageDialog(this, "Missing command files, pleas record all the needed commands", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The user is accepted only with exactly one gmm file per required command: 5
                    // required commands need 5 files, and 4 or 6 keep the dialog open with the
                    // error.
                    if (gmmFiles.length == Controller.getInstance().GetRequiredCommandsFromTheGame().size()) {
                        // Only a newly recorded user gets this configuration preparation; an
                        // existing user has its three config files loaded in case 2 instead.
                        Controller.getInstance().CheckOrAddConfigurationFiles(pnRecord.GetUserPath());
                        setVisible(false);
                    } else {
                        JOptionPane.showMessageDialog(this, "Missing command files, pleas record all the needed commands", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                break;
            case 2:
                if (pnUser != null) {
                    // A null path from the selection panel ends Load silently.
                    if (pnUser.GetUserPath() == null) {
                        return;
                    }
                    gmmFiles = Controller.getInstance().GetGmmFiles(new File(pnUser.GetUserPath()));
                    if (gmmFiles == null) {
                        JOptionPane.showMessageDialog(this, "Missing command files, pleas record all the needed commands", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (gmmFiles.length == Controller.getInstance().GetRequiredCommandsFromTheGame().size()) {
                        // The chosen user is registered with the Controller and its config files
                        // are loaded before the dialog hides, in the same way Default handles the
                        // default directory.
                        Controller.getInstance().SetUserForGame(pnUser.GetUserPath());

                        Settings.LoadConfig(pnUser.GetUserPath() + System.getProperty("file.separator") + "gmm.conf",
                            pnUser.GetUserPath() + System.getProperty("file.separator") + "features.conf",
                            pnUser.GetUserPath() + System.getProperty("file.separator") + "other.conf");

                        setVisible(false);
                    } else {
                        JOptionPane.showMessageDialog(this, "Missing command files, pleas record all the needed commands", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
                break;
            default:
        }
    }

    private void btDefaultActionPerformed(ActionEvent evt) {
        // Unlike Load, the default set only has to be non-empty; it is not compared with the
        // required command count.
        gmmFiles = Controller.getInstance().GetGmmFiles(new File(Controller.getInstance().GetDefaultRootPathForGame()));
        if (gmmFiles == null) {
            JOptionPane.showMessageDialog(this, "No default commands are available", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (gmmFiles.length == 0) {
            JOptionPane.showMessageDialog(this, "No default commands are available", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The default directory then acts as the active user, and its config files come from that
        // same directory.
        Controller.getInstance().SetUserForGame(Controller.getInstance().GetDefaultRootPathForGame());
        Settings.LoadConfig(Controller.getInstance().GetDefaultRootPathForGame()
                + System.getProperty("file.separator") + "gmm.conf",
                Controller.getInstance().GetDefaultRootPathForGame()
                + System.getProperty("file.separator") + "features.conf",
                Controller.getInstance().GetDefaultRootPathForGame()
                + System.getProperty("file.separator") + "other.conf");
        setVisible(false);
    }

    private void btUserActionPerformed(ActionEvent evt) {
        pnContent.removeAll();
        pnUser = new SelectExistingUser(this);
        pnContent.add(pnUser);
        pnContent.updateUI();
        // Mode 2 makes Load read pnUser, the selection panel built with this dialog as its
        // argument.
        m_mode = 2;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher: it builds the dialog on the event dispatch thread with a new JFrame
        // that is never shown as its owner, and closing the window ends the whole JVM.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                SoundCommandSelection dialog = new SoundCommandSelection(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private JButton btDefault;
    private JButton btLoad;
    private JButton btNew;
    private JButton btUser;
    private JLabel lbQuestion;
    /**
     * pnContent holds at most one sub-panel at a time, because every swap calls removeAll first.
     */
    private JPanel pnContent;
    // End of variables declaration
}
