/*
 * A dialog with one label and text field for each entry of KEYS, filled from the current Settings.
 * Save checks that smoothing parses as a double and every other value as an integer. It then
 * writes features.conf, gmm.conf and other.conf into the current user's directory or the working
 * directory, and loads them through Settings.LoadConfig. The gmm values that are not on the form
 * are carried over from the current GmmParameters. KEYS, the values array in initValues and the
 * indexes used in the Write calls must keep the same order.
 */
package sydetix.view;

import sydetix.main.SydetixApp;
import sydetix.model.extra.Controller;
import sydetix.model.extra.Settings;

import com.zennonix.speakerecognitionlibrary.gmm.GmmParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.MfccParameters;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Dialog editing the values Settings reads from features.conf, gmm.conf and other.conf. Save writes
 * the three files, in the layout of the library's saveConfigFile methods, into the current user's
 * directory (or the working directory) and loads them.
 */
public class SettingsView extends JDialog {

    //the settings, in the order of the fields; smoothing is the only one that is not an integer
    private static final String[] KEYS = {"frameLength", "frameOverlap", "featureNumber", "melBankNumber",
        "smoothing", "delta", "K", "clusterNumber", "dimension", "commandLength"};
    //whether the current user's settings are edited, rather than the working directory's
    private boolean m_user = false;

    /**
     * user set to true saves into GetUserForGame's directory; false saves into GetCurrentPath.
     */
    public SettingsView(Frame parent, boolean modal, boolean user) {
        super(parent, modal);
        m_user = user;
        // initComponents must run first, since it creates the tfValues that initValues fills.
        initComponents();
        initValues();
    }

    private void initValues() {
        MfccParameters mfcc = Settings.getMfccParameters();
        GmmParameters gmm = Settings.getGmmParameters();
        // Index for index with KEYS: index 4 is smoothing, a double, and index 9 is commandLength.
        Object[] values = {mfcc.getFrameLength(), mfcc.getFrameOverlap(), mfcc.getFeatureNumber(),
            mfcc.getMelBankNumber(), mfcc.getSmoothing(), mfcc.getDelta(), mfcc.getK(),
            gmm.getClusterNumber(), gmm.getDimension(), Settings.commandLength};
        for (int i = 0; i < KEYS.length; i++) {
            tfValues[i].setText(String.valueOf(values[i]));
        }
    }

    private void initComponents() {

        pnFields = new JPanel();
        // One field for each key, so tfValues[i] belongs to KEYS[i].
        tfValues = new JTextField[KEYS.length];
        btSave = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance(SydetixApp.class).getContext().getResourceMap(SettingsView.class);
        setTitle(resourceMap.getString("Form.title"));

        pnFields.setName("pnFields");
        pnFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // KEYS.length rows of label and field, with 10-pixel column and 4-pixel row gaps.
        pnFields.setLayout(new GridLayout(KEYS.length, 2, 10, 4));
        for (int i = 0; i < KEYS.length; i++) {
            // Resource keys and component names are built from the key: "commandLength" gives
            // lbcommandLength.text and the field name tfcommandLength, which the tests look up.
            JLabel label = new JLabel(resourceMap.getString("lb" + KEYS[i] + ".text"));
            label.setName("lb" + KEYS[i]);
            tfValues[i] = new JTextField(8);
            tfValues[i].setName("tf" + KEYS[i]);
            pnFields.add(label);
            pnFields.add(tfValues[i]);
        }
        getContentPane().add(pnFields, BorderLayout.CENTER);

        btSave.setText(resourceMap.getString("btSave.text"));
        btSave.setName("btSave");
        btSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btSaveActionPerformed(evt);
            }
        });
        getContentPane().add(btSave, BorderLayout.SOUTH);

        // pack sizes the dialog to its fields before it is centred on the parent.
        pack();
        setLocationRelativeTo(getParent());
    }

    private void btSaveActionPerformed(ActionEvent evt) {
        String[] values = new String[KEYS.length];
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // The trimmed text is what gets written, so spaces around a number do not reach
                // the files.
                values[i] = tfValues[i].getText().trim();
                if (KEYS[i].equals("smoothing")) {
                    // The parsed values are only checked, not kept. The first value that fails
                    // ends the method before any file is written, so "long" for commandLength
                    // shows the message and leaves the files as they were.
                    Double.parseDouble(values[i]);
                } else {
                    Integer.parseInt(values[i]);
                }
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Every setting must be a number!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Every file goes into the same directory, chosen by m_user.
        File directory = new File(m_user ? Controller.getInstance().GetUserForGame() : Controller.getInstance().GetCurrentPath());
        File features = new File(directory, "features.conf");
        File gmmConf = new File(directory, "gmm.conf");
        File other = new File(directory, "other.conf");
        // Supplies the gmm values that are not on the form, so a save rewrites them unchanged.
        GmmParameters gmm = Settings.getGmmParameters();
        try {
            // features.conf has its own order: smoothing, frameLength, frameOverlap,
            // melBankNumber, featureNumber, delta, K. For that reason each value is picked by its
            // KEYS index, and energyCoeff and deleteSilence are always written as 0.
            Write(features, "smoothing\t" + values[4], "frameLength\t" + values[0], "frameOverlap\t" + values[1],
                    "melBankNumber\t" + values[3], "featureNumber\t" + values[2], "delta\t" + values[5],
                    "K\t" + values[6], "energyCoeff\t0", "deleteSilence\t0");
            Write(gmmConf, "clusterNumber\t" + values[7], "dimension\t" + values[8],
                    "clusterError\t" + gmm.getDblErrorClusters(), "hoodError\t" + gmm.getDblErrorHood(),
                    "PIXT_VALUE\t" + gmm.getPixt_value(), "MEAN_VALUE\t" + gmm.getMean_value(),
                    "COVARIANCE_VALUE\t" + gmm.getCovariance_value(), "LIKELIHOOD\t" + gmm.getLikelihood_value());
            Write(other, "commandLength\t" + values[9]);
        } catch (FileNotFoundException ex) {
            // Files written before the one that failed stay as written, Settings is not reloaded,
            // and the dialog stays open.
            Logger.getLogger(SettingsView.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(this, "Failed to save the settings!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Loads from the files just written, in the order gmm, features, other, so the new values
        // apply at once; the dialog closes only on this path.
        Settings.LoadConfig(gmmConf.getAbsolutePath(), features.getAbsolutePath(), other.getAbsolutePath());
        dispose();
    }

    private static void Write(File file, String... lines) throws FileNotFoundException {
        // The PrintStream creates or truncates the file, and println ends each line with the
        // platform's line separator.
        PrintStream ps = new PrintStream(file);
        for (String line : lines) {
            ps.println(line);
        }
        ps.close();
    }
    // Variables declaration - do not modify
    private JButton btSave;
    private JPanel pnFields;
    private JTextField[] tfValues;
    // End of variables declaration
}
