package sydetix.view;

import sydetix.main.SydetixApp;
import sydetix.model.extra.Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Panel listing the users of the game; the chosen one can be loaded by the owner dialog, or edited
 * to record its commands again.
 */
public class SelectExistingUser extends JPanel {

    //the dialog that owns this panel
    private SoundCommandSelection m_owner = null;
    //the user directories, in the order of the list
    private File[] m_users = null;

    public SelectExistingUser(SoundCommandSelection owner) {
        m_owner = owner;
        initComponents();
        initList();
    }

    private void initList() {
        m_users = Controller.getInstance().GetDirectories(new File(Controller.getInstance().GetUsersRootPathForGame()));
        // A missing users folder means there are no users yet.
        if (m_users == null) {
            m_users = new File[0];
        }
        Arrays.sort(m_users);
        DefaultListModel<String> model = new DefaultListModel<>();
        for (File user : m_users) {
            model.addElement(user.getName());
        }
        lstUsers.setModel(model);
    }

    /**
     * Get the chosen user's directory path
     * @return user directory path, or null when no user is chosen
     */
    public String GetUserPath() {
        if (lstUsers.getSelectedIndex() == -1) {
            return null;
        }
        return m_users[lstUsers.getSelectedIndex()].getAbsolutePath();
    }

    private void initComponents() {

        lbUsers = new JLabel();
        spUsers = new JScrollPane();
        lstUsers = new JList<>();
        btEdit = new JButton();

        setName("Form");

        ResourceMap resourceMap = Application.getInstance(SydetixApp.class).getContext().getResourceMap(SelectExistingUser.class);
        lbUsers.setText(resourceMap.getString("lbUsers.text"));
        lbUsers.setName("lbUsers");

        spUsers.setName("spUsers");

        lstUsers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstUsers.setName("lstUsers");
        spUsers.setViewportView(lstUsers);

        btEdit.setText(resourceMap.getString("btEdit.text"));
        btEdit.setName("btEdit");
        btEdit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btEditActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbUsers).addComponent(spUsers, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE).addComponent(btEdit, GroupLayout.Alignment.TRAILING)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(lbUsers).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(spUsers, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btEdit).addContainerGap()));
    }

    private void btEditActionPerformed(ActionEvent evt) {
        if (lstUsers.getSelectedIndex() == -1) {
            return;
        }
        m_owner.Edit(m_users[lstUsers.getSelectedIndex()]);
    }
    // Variables declaration - do not modify
    private JButton btEdit;
    private JLabel lbUsers;
    private JList<String> lstUsers;
    private JScrollPane spUsers;
    // End of variables declaration
}
