/*
 * A Swing window collects GeoTIFF paths and an output directory, then balances the images
 * radiometrically on a worker thread. When mosChk is set, it passes the balanced copies to
 * MosaicFrame to be mosaicked. mosaicProcess drives each run: flushdata clears shared state,
 * setOutputExtremes records every image's map extent and makes sure an .aoi active-area file sits
 * beside it, and normalizeNew or applyGainOffsetToAll writes one _go.tif per input. Gains and
 * offsets are fitted per band, image by image in list order, from overlaps with earlier images, so
 * the first image is the reference. Fitted values are saved to GainOffset.doc, which docNorRad
 * runs read back instead of fitting.
 */
import Utils.Utilities;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

// Radiometric balancing and mosaic utility
public class MosaicNorFrame extends javax.swing.JFrame {
    
    /**
     * Absolute paths of the listed inputs, kept at the same indexes as the rows of model. Delete
     * and delete-all change both together, so a row number picks the same file in each. The worker
     * passes this Vector to mosaicProcess, and its first entry becomes the radiometric reference
     * with gain 1 and offset 0.
     */
    Vector piVec;
    /**
     * List model behind fileLst. It holds the same path strings as piVec, added in the same order
     * by the input-file handler.
     */
    DefaultListModel model = new DefaultListModel();
    /**
     * Supplies getMinMax, which setOutputExtremes uses to reduce each image's scene coordinate
     * arrays to a low edge and a high edge.
     */
    Utilities u = new Utilities();
    /**
     * setOutputExtremes loads pi1 with the first image, and getGainOffsetNew later replaces it
     * with the image being fitted. The three applyGainOffset variants read pi1.bands and
     * pi1.tf.bytesP for their size estimate, so pi1 has to be set before any of them runs.
     */
    ProductInfo pi1 = null;
    ProductInfo pi2 = null;
    /**
     * pi1_day and pi2_day are only ever cleared, by flushdata.
     */
    ProductInfo pi1_day = null;
    ProductInfo pi2_day = null;
    /**
     * Union of all input extents in map units, filled by setOutputExtremes. ULX is the smallest X
     * and LRX the largest; ULY is the largest Y and LRY the smallest, because map Y grows upward
     * while image lines grow downward.
     */
    double outputULX = 0;
    double outputULY = 0;
    double outputLRX = 0;
    double outputLRY = 0;
    /**
     * Mosaic size in pixels: the union extent divided by the first image's resolution, rounded.
     * 30000 m across at 10 m gives 3000.
     */
    int mosWidth = 0;
    int mosHeight = 0;
    /**
     * Box that getGainOffsetNew grows to cover every overlap found since the last flushdata. Four
     * zeros mean no overlap has been recorded yet, which is how the first overlap is told apart
     * from later ones.
     */
    double overlapULX = 0;
    double overlapULY = 0;
    double overlapLRX = 0;
    double overlapLRY = 0;
    /**
     * Pixel size of that box. getGainOffsetNew returns identity gains when either is zero after
     * its loop. The pairwise fitters reset and recompute both for each pair they handle.
     */
    int overlapWidth = 0;
    int overlapHeight = 0;
    float[][] overlapFinal;
    /**
     * One row per input, in list order. The code treats index 0 as the low edge and index 1 as the
     * high edge. For Y, row[1] is therefore the top (upper-left Y) and row[0] the bottom.
     */
    double[][] imageXMinMax;//in meters
    double[][] imageYMinMax;//in meters
    /**
     * One .aoi path per input: the image path with its last four characters replaced by .aoi. The
     * apply methods read it one line per image line to find the active pixel span, so
     * setOutputExtremes must fill this array before they run.
     */
    String[] aoiFile;
    /**
     * Trim passed to ActiveArea.activeAreaCalc when an .aoi file has to be created. It has no
     * effect on inputs whose .aoi file already exists.
     */
    int aoiTrimValue = 0;
    /**
     * Field buffer that getGainOffset sets to null. getGainOffsetNew and getGainOffsetInt declare
     * locals of the same name and do not touch it.
     */
    short[][][] data_s_2 = null;
    short[][][] mosLines_s = null;
    /**
     * Pixel values treated as cloud and as no-data: a pair is left out of a fit when either value
     * appears in either image. Both are replaced at the start of every run, from the text fields
     * by the button handler or from the arguments of the public mosaicProcess.
     */
    float cloudVal = 0;
    float backgroundVal = -3;
    /**
     * Switches for the extra filtering in getGainOffsetNew. PCA drops pairs far from the main
     * cluster, and CORRELATION keeps pairs whose neighbourhoods correlate above 0.8. With both
     * false, every valid pair in the overlap goes into the fit; this class never sets either to
     * true.
     */
    boolean PCA = false;
    boolean CORRELATION = false;
    /**
     * Output directory text, trimmed. Paths are made by appending file names to it, so it needs a
     * trailing separator; the browse button and the focus handler add one.
     */
    String outDir;
    /**
     * Per-image, per-band linear correction, with the row index matching piVec. normalizeNew fills
     * one row per input. In the saved-gains path, getGainOffset replaces both arrays with a single
     * row read from GainOffset.doc for the current file.
     */
    float[][] gain = null;
    float[][] offset = null;
    /**
     * Overlap size limit in pixels; a larger overlap is shrunk about its centre before it is read.
     * A 5000 by 4000 overlap has 20 000 000 pixels and is cut down; 4000 by 4000 is not.
     */
    int mem = 16000000;
    /**
     * When true, normalizeNew keys fits by a date string cut from each path and reuses the first
     * fit for every later image with the same key. This class never sets it.
     */
    boolean dateWiseFlag = false;
    public JPanel mainPanel;
    
    /**
     * Settings with no control in this window; this class does not change them after construction.
     * refFlag enables the rescale in normalizeNew and mosChk enables the mosaic step. The two
     * texts are parsed into cloudVal and backgroundVal for each run.
     */
    boolean dayFlag = false;
    boolean refFlag = true;
    boolean mosChk = true;
    String cloudTxt = "-2.0";
    String bkgroundTxt = "0.0";
    /**
     * norChk gates the whole balancing step. mosaicProcess tests norRad (fit new gains) before
     * docNorRad (read saved gains). applyGainOffsetToAll checks docNorRad again on its own to
     * decide whether to read values from GainOffset.doc.
     */
    boolean norChk = true;
    boolean norRad = true; // true if normalize chk box is on
    boolean docNorRad = false; // true if normalize from document chk box is on
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JButton closeBut;
    private JButton delAllBut;
    private JButton delBut;
    private JList fileLst;
    private JButton helpDisclaimerButton;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JButton mosBut;
    private JButton mosFileBrowseBut;
    private JTextField mosFileTxt;

    private JTextField MosFileNameTxt;


    /** Creates new form MosaicNorFrame */
    public MosaicNorFrame() {
        // The components must exist before the model is attached and the title, icon and label are
        // set, so initComponents runs first.
        initComponents();
        aoiTrimValue = 0;
        fileLst.setModel(model);
        // piVec starts empty alongside the empty model, keeping the two lists index-aligned from
        // the start.
        piVec = new Vector();
        this.setTitle(" Radiometry Normalisation and Mosaic Generation tool");
        logo logoImage = new logo();
        // generateLogo supplies the image used as the frame's icon.
        Image icon = logoImage.generateLogo();
        this.setIconImage(icon);
        // Clears the placeholder text set in initComponents; the label later shows progress while
        // a job runs.
        jLabel7.setText("");
    }

    /**
     * Creates every widget, wires each listener to its handler method and lays them out with
     * GroupLayout. The layout code only positions components and holds no behaviour.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        jLabel10 = new JLabel();
        mainPanel = new JPanel();
        mosFileBrowseBut = new JButton();
        closeBut = new JButton();
        mosBut = new JButton();
        jLabel6 = new JLabel();
        mosFileTxt = new JTextField();
        jLabel4 = new JLabel();
        jScrollPane1 = new JScrollPane();
        fileLst = new JList();
        delAllBut = new JButton();
        delBut = new JButton();
        jButton1 = new JButton();
        jLabel1 = new JLabel();
        MosFileNameTxt = new JTextField();
        helpDisclaimerButton = new JButton();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        jLabel7 = new JLabel();

        jLabel10.setText("jLabel10");

        // Closing the window ends the JVM, including any job still running on the worker thread.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        mainPanel.setBackground(new Color(204, 204, 255));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 153, 153)), "Image Mosaic and Radiometry Normalize", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(255, 51, 51)));
        mosFileBrowseBut.setText("Select Output Directory");
        // Each listener only forwards to a private handler, so all behaviour lives in the handler
        // methods further down.
        mosFileBrowseBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mosFileBrowseButActionPerformed(evt);
            }
        });

        closeBut.setLabel("Close");
        closeBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButActionPerformed(evt);
            }
        });

        mosBut.setText("Start Mosaic Process");
        mosBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mosButActionPerformed(evt);
            }
        });

        jLabel6.setText("Output Dir:");
        // Leaving the directory field checks the text and appends a separator to it.
        mosFileTxt.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                mosFileTxtFocusLost(evt);
            }
        });

        jLabel4.setText("Images Selected For Normalize and Mosaic");
        fileLst.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                fileLstMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(fileLst);

        delAllBut.setLabel("Delete All");
        delAllBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delAllButActionPerformed(evt);
            }
        });

        delBut.setActionCommand("Delete");
        delBut.setLabel("Delete");
        delBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delButActionPerformed(evt);
            }
        });

        jButton1.setText("Select Input Files");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel1.setText("Mos File Name Without Directory :");
        // The name field's focus handler is empty, so the mosaic name is used exactly as typed.
        MosFileNameTxt.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                MosFileNameTxtFocusLost(evt);
            }
        });

        helpDisclaimerButton.setText("Help & Disclaimer");
        helpDisclaimerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpDisclaimerButtonActionPerformed(evt);
            }
        });

        jLabel2.setFont(new Font("Tahoma", Font.BOLD, 11));
        jLabel2.setForeground(new Color(51, 51, 255));
        jLabel2.setText("This is Beta version for user evaluation and feedback ");
        jLabel3.setText("geoportal.example");
        jLabel3.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel3MouseClicked(evt);
            }
        });

        jLabel5.setText("www.agency.example ");
        jLabel5.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jLabel5MouseClicked(evt);
            }
        });

        jLabel7.setFont(new Font("Tahoma", Font.BOLD, 14));
        jLabel7.setForeground(new Color(0, 153, 153));
        jLabel7.setText("jLabel7");
        // The nested groups put the list on top, the file buttons under it, then the directory row
        // and the name row with the start and close buttons, and the link and status labels at the
        // bottom.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addContainerGap().addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addComponent(jLabel4).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel2)).addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addComponent(jLabel6).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(mosFileTxt, GroupLayout.PREFERRED_SIZE, 522, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)).addGroup(mainPanelLayout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(MosFileNameTxt, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(mosBut).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(closeBut, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)).addGroup(mainPanelLayout.createSequentialGroup().addComponent(jLabel3).addGap(108, 108, 108).addComponent(jLabel7).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel5)))).addGroup(mainPanelLayout.createSequentialGroup().addComponent(jButton1).addGap(16, 16, 16).addComponent(delBut, GroupLayout.PREFERRED_SIZE, 139, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(delAllBut, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(helpDisclaimerButton)).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(mosFileBrowseBut).addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 787, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(mainPanelLayout.createSequentialGroup().addGap(5, 5, 5).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE).addGap(5, 5, 5).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(delBut).addComponent(jButton1).addComponent(delAllBut).addComponent(helpDisclaimerButton)).addGap(28, 28, 28).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel6).addComponent(mosFileTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(mosFileBrowseBut)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(MosFileNameTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(closeBut).addComponent(mosBut)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 19, Short.MAX_VALUE).addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(jLabel5).addComponent(jLabel7)).addContainerGap()));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // pack sizes the frame from the preferred sizes fixed in the layout, and
        // setResizable(false) keeps it at that size.
        pack();
    }//GEN-END:initComponents

    private void fileLstMouseClicked(MouseEvent evt) {//GEN-FIRST:event_fileLstMouseClicked
    }//GEN-LAST:event_fileLstMouseClicked

    /**
     * Removes the selected path from both piVec and the list. When no row is selected, the lists
     * are left as they are, but the default output fields are still refreshed.
     */
    private void delButActionPerformed(ActionEvent evt) {//GEN-FIRST:event_delButActionPerformed
        if (fileLst.getSelectedIndex() != -1) {
            // piVec is changed first. Removing a row from the model moves the list selection, so
            // the second getSelectedIndex call must come before the model changes to see the same
            // row.
            piVec.removeElementAt(fileLst.getSelectedIndex());
            model.removeElementAt(fileLst.getSelectedIndex());
            fileLst.setSelectedIndex(-1);
        }
        // The default directory and mosaic name follow whatever is now first in the list.
        setOutputDir();
    }//GEN-LAST:event_delButActionPerformed

    private void delAllButActionPerformed(ActionEvent evt) {// GEN-FIRST:event_delAllButActionPerformed
        // Clears both lists; setOutputDir then blanks the output fields because fewer than two
        // inputs remain.
        model.removeAllElements();
        piVec.removeAllElements();
        setOutputDir();
    }//GEN-LAST:event_delAllButActionPerformed

    private void closeButActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButActionPerformed
        // Exits the JVM at once. The button is disabled while a job runs, so it cannot cut a job
        // short.
        System.exit(0);
    }//GEN-LAST:event_closeButActionPerformed

    /**
     * Validates the form on the event thread, then runs the job on a new thread so the window
     * stays responsive. A run needs at least two inputs and a non-empty directory. When mosChk is
     * set it also needs a mosaic name, and in saved-gains mode GainOffset.doc must already exist
     * in the directory.
     */
    private void mosButActionPerformed(ActionEvent evt) {//GEN-FIRST:event_mosButActionPerformed
        if (piVec != null && piVec.size() > 1) {
            // outDir is set here because normalizeNew and applyGainOffsetToAll build every output
            // path from this field rather than from an argument.
            outDir = mosFileTxt.getText().trim();
            String s = outDir;
            if (s.equals("")) {
                JOptionPane.showMessageDialog(this, "Enter Output Directory");
                return;
            }

            if (mosChk) {
                s = MosFileNameTxt.getText().trim();
                if (s.equals("")) {
                    JOptionPane.showMessageDialog(this, "Enter Mosaic File name .tif");
                    return;
                }
            }

             if((norChk)&&(docNorRad)){
                // The path is plain concatenation, so outDir must end with a separator for this
                // check to look inside the directory.
                File f = new File(outDir + "GainOffset.doc");
                if(!f.exists()){
                    JOptionPane.showMessageDialog(this, "GainOffset.doc file not exist in output directory,  slect 'Normalize GO files' option");
                    return;
                }
            }

            // Fresh values are parsed for each run; with the defaults, background is 0.0 and cloud
            // is -2.0. Malformed text throws here, on the event thread, before the buttons are
            // disabled.
            backgroundVal = Float.parseFloat(bkgroundTxt);
            cloudVal = Float.parseFloat(cloudTxt);
            jLabel7.setText("Process is going on...........");
            // Disabling the controls first is what keeps a second job from starting while this one
            // runs.
            buttonsEnabaled(false);
            // Local worker thread. The fields l, dir and nFrame must be set before start, because
            // run reads all three.
            class mos extends Thread {

                JLabel l;
                MosaicNorFrame nFrame = null;
                String dir;

                // The end of the job is shown on the event dispatch thread.
                public void run() {
                    try {
                        // Runs the whole pipeline on this thread with the field piVec, the raw
                        // directory text as the mosaic prefix, and the dayFlag field.
                        mosaicProcess(piVec, dir, dayFlag, cloudVal, backgroundVal);
                        // The dialog and label updates are posted to the event thread, since Swing
                        // components must not be touched from the worker.
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(null, "Process is completed");
                                l.setText("");
                                nFrame.buttonsEnabaled(true);
                            }
                        });
                    } catch (Throwable e) {
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                JOptionPane.showMessageDialog(null, "Process is not fully completed");
                                l.setText("");
                                nFrame.buttonsEnabaled(true);
                            }
                        });
                    }
                }
            }
            mos m = new mos();
            m.l = jLabel7;
            // dir is the directory field's text as typed, without the trim applied to outDir
            // above.
            m.dir = mosFileTxt.getText();
            m.nFrame = this;
            // start runs the job on the new thread, and this handler returns at once.
            m.start();
        } else {
            JOptionPane.showMessageDialog(this, "Add minimum of two Input files (*.tif) into the list ");


        }
    }//GEN-LAST:event_mosButActionPerformed

    /**
     * Turns the input and run controls on or off together. The help button, the link labels and
     * the file list stay usable during a job.
     */
    public void buttonsEnabaled(boolean b) {
        jButton1.setEnabled(b);
        delBut.setEnabled(b);
        delAllBut.setEnabled(b);
        mosFileBrowseBut.setEnabled(b);
        mosFileTxt.setEnabled(b);
        MosFileNameTxt.setEnabled(b);
        mosBut.setEnabled(b);

        closeBut.setEnabled(b);
    }

    
    /**
     * Only directories can be chosen. A trailing separator is added because later code builds file
     * paths by plain concatenation.
     */
    private void mosFileBrowseButActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        JFrame frame = new JFrame();
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "*.tif", "tif");
        chooser.setFileFilter(filter);

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The dialog's return value is not inspected; the method relies on getSelectedFile below
        // to tell whether anything was chosen.
        chooser.showSaveDialog(frame);
        File file = chooser.getSelectedFile();
        if (file == null) {
            return;
        }
        if (file != null && !file.toString().equals("")) {
            mosFileTxt.setText(file.toString() + File.separator);
        }
    }

    
    /**
     * Appends every chosen .tif to both the list model and piVec, in the order the chooser returns
     * them. Files with other endings are refused one by one with a message. The same file can be
     * added twice, and each copy then counts as a separate input.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        JFrame frame = new JFrame();
        FileNameExtensionFilter filter = new FileNameExtensionFilter("*.tif", "tif");
        chooser.setFileFilter(filter);
        chooser.setMultiSelectionEnabled(true);
        chooser.showOpenDialog(frame);
        File[] file1 = chooser.getSelectedFiles();
        System.out.println("Files are" + file1.length);
        for (int i = 0; i < file1.length; i++) {
            if (file1[i] == null) {
                JOptionPane.showMessageDialog(this, "Select Input Tif files");
            } else {
                String f = file1[i].toString();
                // Only a lower-case .tif ending passes: a.tif is accepted, while a.TIF and a.tiff
                // are refused.
                if (!(f.substring(f.length() - 4, f.length()).equals(".tif"))) {
                    System.out.println("Select Input in geotif format only  *.tif");
                    JOptionPane.showMessageDialog(this, "Select only Tif files");
                } else if ((file1[i] != null) || !(file1[i].toString().equals(""))) {
                    // model and piVec get the same string at the same position, which the delete
                    // handlers rely on.
                    model.addElement(file1[i].getAbsolutePath());
                    piVec.add(file1[i].getAbsolutePath());
                }
            }
        }
        // Refreshes the default output fields from the first list entry.
        setOutputDir();
    }

    
    /**
     * Fills in defaults once two or more inputs are listed: the first input's parent directory
     * with a trailing separator, and its name with the last four characters replaced by _mos.tif.
     * For example, /data/a.tif gives /data/ and a_mos.tif. With fewer than two inputs both fields
     * are cleared, which matches the minimum the start button requires.
     */
    private void setOutputDir() {
        if (piVec.size() >= 2) {
            File f = new File(piVec.get(0).toString());
            String s = f.getName();
            mosFileTxt.setText(f.getParent() + File.separator);
            MosFileNameTxt.setText(s.substring(0, s.length() - 4) + "_mos.tif");
        } else {
            mosFileTxt.setText("");
            MosFileNameTxt.setText("");
        }
    }

    
    /**
     * Adds a trailing separator for the same concatenation. The directory check uses the text
     * before the separator is added.
     */
    private void mosFileTxtFocusLost(FocusEvent evt) {
        // A blank field is left alone without a warning; the start button reports it instead.
        if (mosFileTxt.getText().trim().equals("")) {
            return;
        }
        String s = mosFileTxt.getText().trim();
        if (s.equals("")) {
            JOptionPane.showMessageDialog(this, "Enter Output Directory");
            return;
        }

        // The separator is added only when it is not already the last character, so /data becomes
        // /data/ and /data/ stays as it is.
        String substr = s.substring(s.length() - 1, s.length());
        if (!(substr.equals(File.separator))) {
            mosFileTxt.setText(s + File.separator);
        }
        File f = new File(s);

        if (!f.isDirectory()) {
            JOptionPane.showMessageDialog(this, "Entered wrong Output Directory");
            // A path that is not an existing directory is cleared, so the start button then asks
            // for a directory.
            mosFileTxt.setText("");
        }
    }

    
    /**
     * Shows fixed help and disclaimer text in a read-only, word-wrapped, scrolling text area
     * inside an information dialog.
     */
    private void helpDisclaimerButtonActionPerformed(ActionEvent evt) {
        JPanel helpPanel = new JPanel();
        helpPanel.setSize(512, 512);
        helpPanel.setBounds(0, 0, 512, 512);

        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setColumns(50);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        JScrollPane areaScrollPane = new JScrollPane(textArea);
        areaScrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        areaScrollPane.setPreferredSize(new Dimension(500, 200));

        helpPanel.setLayout(new FlowLayout());

        helpPanel.add(areaScrollPane);

        String message = "Help\n" + "This utility is to generate Radiometrically balanced images with _go.tif as suffix and also mosaic file upto 4GB size \n"
                + "Following are the relevant information regarding this:\n\n"
                + "1. It is written in JAVA and does not require any additional library.\n"
                + "2. This is a Beta version and for user evaluation and feedback.\n"
                + "3. Software uses Geotiff format.\n"
                + "4. All input images should have same number of bands, projection and x y resolution \n"
                + "5. Data should be cloud free in overlap areas" + "6. Minimum of 10% overlap is required \n"
                + "7. First image in the input list is taken as reference  \n"
                + "8. Successive images that are adding to the list must have overlap with any one of the previous images that are added to the list \n"
                + "9. If it is TOA corrected images then results will be fair \n"
                + "\nHardware and software requirements\n"
                + "Computer System with minimum 4 GB RAM and preinstalled Java Runtime Environment (JRE) Build 1.7 or higher. \n\n"
                + "Update Environment Variable Settings\n"
                + "Add Java installation directory at the end of \"path\" variable inside Environment Variable Settings of your system.\n\n"
                + "Invoking MosaicNormalize Program\n"
                + "Double click the MosaicNormalization.jar file in windows system\n"
                + " (Or) \n"
                + "Type the following command in the command / terminal window of your operating system.\n"
                + "mosNor.bat \n\t\n(Give full path of java command & full path of MosaicNormalization.jar in mosNor.bat file incase if above command doesn't work)\n\n"
                + "If your system is having more memory try allocating more memory to JVM using -Xmx option in mosNor.bat file (Example: To allocate 4GB of memory:  -Xmx4096m )\n\n"
                + "Download JRE\n"
                + "Java SE can be downloaded and installed from Oracle website (www.oracle.com).\n\n"
                + "Input Requirement:\n"
                + "Input files should be in Geotiff format. \n\n"
                + "Disclaimer\n"
                + " This software product is provided by Example Agency \"as is\" and conveys no license or title under any patent, copyright, or mask work right to the product. Example Agency reserves the right to make changes in the software without notification. Example Agency also make no representation or warranty that such application will be suitable for the specified use without further testing or modification. There are inherent dangers in the use of any software, and you are solely responsible for determining whether this software product is compatible with your computer and other software installed on your computer. You are also solely responsible for the protection of your system and backup of your data, and Example Agency will not be liable for any damages you may suffer in connection with using, modifying, or distributing this software.\n\n";

        textArea.setText(message);
        // Moving the caret to the start makes the scroll pane open at the top of the text.
        textArea.setCaretPosition(0);

        JOptionPane.showMessageDialog(null, helpPanel, "Help & Disclaimer", JOptionPane.INFORMATION_MESSAGE);

    }

    private void MosFileNameTxtFocusLost(FocusEvent evt) {
    }

    /**
     * Opens the portal link in the default browser. Any failure, including a platform without
     * desktop browsing, is printed and shown in an error dialog.
     */
    private void jLabel3MouseClicked(MouseEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://geoportal.example"));
        } catch (Exception e) {
            System.out.println("excep=" + e);
            JOptionPane.showMessageDialog(null, "Exception occured in Example Portal website link opening!", "Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same as the portal link, for the second address label.
     */
    private void jLabel5MouseClicked(MouseEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.agency.example"));
        } catch (Exception e) {
            System.out.println("excep=" + e);
            JOptionPane.showMessageDialog(null, "Exception occured in Example Agency website link opening!", "Exception", JOptionPane.ERROR_MESSAGE);
        }
    }

    
    /**
     * Clears the per-run geometry, overlap box and AOI state. gain, offset, piVec,
     * backgroundVal and the AOI trim are not touched here.
     */
    private void flushdata() {
        pi1 = null;
        pi2 = null;
        pi1_day = null;
        pi2_day = null;
        outputULX = 0;
        outputULY = 0;
        outputLRX = 0;
        outputLRY = 0;
        mosWidth = 0;
        mosHeight = 0;
        overlapULX = 0;
        overlapULY = 0;
        overlapLRX = 0;
        overlapLRY = 0;
        overlapWidth = 0;
        overlapHeight = 0;
        overlapFinal = null;
        imageXMinMax = null;//in meters
        imageYMinMax = null;//in meters
        aoiFile = null;
        // cloudVal is cleared too, but mosaicProcess assigns it again right after this call.
        cloudVal = 0;

    }

    /**
     * Entry point for callers that pass file names directly instead of using the list. It stores
     * the trim and background values, takes outMosaicFile as the output directory (ending in the
     * separator) with the mosaic name the window would default, and runs the same pipeline the
     * button does.
     */
    public void mosaicProcess(String[] filenames, String outMosaicFile, boolean dayMosaic, int trimVal, float cloudVal, float background) {
        GeneralClass g = new GeneralClass();
        // createVec builds the Vector the pipeline reads paths from; later steps cast its elements
        // to String.
        Vector piVec = g.createVec(filenames);
        this.outDir = outMosaicFile;
        String s = new File(filenames[0]).getName();
        // The private mosaicProcess takes the mosaic name from this text field, so it is set here
        // in the same _mos.tif form setOutputDir would produce.
        MosFileNameTxt.setText(s.substring(0, s.length() - 4) + "_mos.tif");
        // Stored before the run because setOutputExtremes reads aoiTrimValue when it creates
        // missing .aoi files.
        this.aoiTrimValue = trimVal;
        this.backgroundVal = background;
        mosaicProcess(piVec, outMosaicFile, dayMosaic, cloudVal, this.backgroundVal);
    }

    
    /**
     * Writes backgroundVal into every band of a mosaic-sized TIFF in blocks of 200 lines. The
     * sample type follows pi1.tf.bytesP: 4 gives a float buffer, and any other value gives a short
     * buffer with backgroundVal cast to short, so -3.0 becomes -3.
     */
    private void fillWithBackGround(TiffCreation tC, int mosWidth, int mosHeight, int bands, int bytesP) {
        int noOfLines = 200;
        if (pi1.tf.bytesP == 4) {
            for (int i = 0; i < mosHeight; i += noOfLines) {
                // The final block is shortened to fit the lines that remain; when none remain, the
                // loop stops.
                if (i + noOfLines >= mosHeight) {
                    noOfLines = mosHeight - i - 1;
                }
                if (noOfLines <= 0) {
                    break;
                }
                // A fresh buffer is made for each block so its size matches a shortened last
                // block.
                float[][][] data_f = new float[bands][noOfLines][mosWidth];
                for (int a = 0; a < noOfLines; a++) {
                    for (int b1 = 0; b1 < mosWidth; b1++) {
                        for (int c = 0; c < bands; c++) {
                            data_f[c][a][b1] = backgroundVal;

                        }
                    }
                }
                // Each call writes one band of the block at line i, across the full width.
                for (int b = 0; b < bands; b++) {
                    tC.writeData(data_f, i, noOfLines, 0, mosWidth, b);
                }
            }
        } else {
            for (int i = 0; i < mosHeight; i += noOfLines) {
                if (i + noOfLines >= mosHeight) {
                    noOfLines = mosHeight - i - 1;
                }
                if (noOfLines <= 0) {
                    break;
                }
                short[][][] data_s = new short[bands][noOfLines][mosWidth];
                for (int a = 0; a < noOfLines; a++) {
                    for (int b1 = 0; b1 < mosWidth; b1++) {
                        for (int c = 0; c < bands; c++) {
                            data_s[c][a][b1] = (short) backgroundVal;

                        }
                    }
                }
                for (int b = 0; b < bands; b++) {
                    tC.writeData(data_s, i, noOfLines, 0, mosWidth, b);
                }
            }
        }
    }

    
    /**
     * Fits gain and offset per band for every input against the images before it. When refFlag is
     * set it rescales the values so none are below 1 or 0, then saves them to GainOffset.doc in
     * outDir and writes the corrected _go.tif copies. It returns the list of _go.tif paths, or
     * null when any copy fails. setOutputExtremes must have run first: the fit reads imageXMinMax
     * and the apply step reads aoiFile.
     */
    private Vector normalizeNew(Vector piVec, float cloudval, float backgroundVal, boolean dateWise) {
        
        GeneralClass g = new GeneralClass();
        // The band count of the first image sets the length of every row of gain and offset.
        ProductInfo pi = g.createPI((String) piVec.get(0));  // get the image information of first image in cal Gain Offset
        gain = new float[piVec.size()][pi.bands];
        offset = new float[piVec.size()][pi.bands];
        float[][] gainOffset = new float[pi.bands][2];
        
        float[] lowestGain = new float[pi.bands];
        float[] lowestOffset = new float[pi.bands];
        
        Vector dateGainOffset = null;
        if (dateWise) {
            dateGainOffset = new Vector();
        }

        // Row 0 is the reference, with gain 1 and offset 0 in every band. lowestGain and
        // lowestOffset start at 1 and 0, so only values below these trigger the rescale later.
        for (int i = 0; i < pi.bands; i++) {
            gain[0][i] = 1;
            offset[0][i] = 0;

            gainOffset[i][0] = 1;
            gainOffset[i][1] = 0;
            
            lowestGain[i] = 1;
            lowestOffset[i] = 0;
            
        }
        if (dateWise) {
            // The date key comes from the path split on '-'. The first three tokens are skipped,
            // then the fourth and fifth are joined with the first four characters of the sixth.
            // For /d/p-q-r-AA-BB-CCCCrest.tif the key is AABBCCCC.
            StringTokenizer st = new StringTokenizer((String) piVec.get(0), "-");
            st.nextToken();
            st.nextToken();
            st.nextToken();
            String date = st.nextToken() + "" + st.nextToken() + "" + st.nextToken().substring(0, 4);
            
            Vector vec = new Vector();
            vec.add(date);
            vec.add(gainOffset);
            dateGainOffset.add(vec);
        }

        // Step i fits image i+1. By then rows 0 to i of gain and offset are final, which
        // getGainOffsetNew relies on when it maps earlier images onto the reference scale.
        for (int i = 0; i < piVec.size() - 1; i++) {
            
            boolean dateAlreadyExist = false;
            String date = "";
            if (dateWise) {
                StringTokenizer st = new StringTokenizer((String) piVec.get(i + 1), "-");
                st.nextToken();
                st.nextToken();
                st.nextToken();
                date = st.nextToken() + "" + st.nextToken() + "" + st.nextToken().substring(0, 4);

                Vector vec;
                // Linear search of the keys seen so far. A match reuses that stored array object
                // as this image's gain and offset instead of fitting again.
                for (int j = 0; j < dateGainOffset.size(); j++) {
                    vec = (Vector) dateGainOffset.get(j);
                    String dateInVec = (String) vec.get(0);
                    System.out.println("Date***********************" + date + " " + dateInVec);
                    if (dateInVec.equalsIgnoreCase(date)) {
                        dateAlreadyExist = true;
                        gainOffset = (float[][]) vec.get(1);
                        break;
                    }
                }
            }
            
            System.out.println("dateAlreadyExist====" + date + " " + dateAlreadyExist);
            if (!dateAlreadyExist) {
                // Fits image i+1 against every earlier image it overlaps, passing in the rows
                // filled so far.
                gainOffset = getGainOffsetNew(piVec, cloudval, backgroundVal, gain, offset, i + 1);
            }
            
            // Copies the band values into row i+1 and tracks the smallest gain and offset in each
            // band for the rescale below.
            for (int j = 0; j < pi.bands; j++) {
                gain[i + 1][j] = gainOffset[j][0];
                offset[i + 1][j] = gainOffset[j][1];

                if(gain[i + 1][j]<lowestGain[j]){
                    lowestGain[j]= gain[i + 1][j];
                }
                 if(offset[i + 1][j]<lowestOffset[j]){
                    lowestOffset[j]= offset[i + 1][j];
                }
            }
            // Only newly fitted keys are stored, so each key appears once in the list.
            if (dateWise && !dateAlreadyExist) {
                Vector vec = new Vector();
                vec.add(date);
                vec.add(gainOffset);
                dateGainOffset.add(vec);
            }
        }

// rescale so that no gain is below 1 and no offset is below 0
        if (refFlag) {
// adjust gain
        for (int j = 0; j < pi.bands; j++) {
            // Divides every image's gain and offset in this band by the lowest gain, so the
            // smallest gain becomes exactly 1 and all images keep one common scale. Gains 1, 0.8
            // and 1.2 become 1.25, 1 and 1.5.
            if(lowestGain[j]<1){
                for (int i = 0; i < piVec.size(); i++) {
                    gain[i][j] = gain[i][j]/lowestGain[j];
                    offset[i][j] = offset[i][j]/lowestGain[j];
                }
                // lowestOffset is divided too, so the shift below works in the rescaled units: a
                // lowest gain of 0.8 turns a lowest offset of -4 into -5.
                lowestOffset[j] = lowestOffset[j]/lowestGain[j];
            }

        }
        
// adjust offset
        for (int j = 0; j < pi.bands; j++) {
            // Shifts every offset in this band up by the lowest, so the smallest becomes 0.
            // Offsets -5, 0 and 3 become 0, 5 and 8.
            if(lowestOffset[j]<0){
                for (int i = 0; i < piVec.size(); i++) {
                    offset[i][j] = offset[i][j]-lowestOffset[j];

                }
            }

        }
        }
        // store gain and offset in a file
        try {
            // Writes one line per image and band, in the form index, path, band=, gain=, offset=.
            // getGainOffset reads these back by cutting off the labels, so the label texts and the
            // field order must stay as written. A write failure is only printed, and the run goes
            // on.
            BufferedWriter go = new BufferedWriter(new FileWriter(outDir+ "GainOffset.doc"));
            for (int i = 0; i < piVec.size(); i++) {
                String file = (String) piVec.get(i);
                for (int j = 0; j < gain[i].length; j++) {
                    go.write(i + " " + file + " band=" + j + "  gain=" + gain[i][j] + " offset=" + offset[i][j] + "\n");
                }
            }
            go.close();
        } catch (Exception e) {
            System.out.println("Exc===BufferedWriter" + e);
        }
        
        // The corrected copies are written from the gain and offset fields just filled, one row
        // per input.
        return applyGainOffsetToAll(piVec);
   
    }

    /**
     * Writes one corrected _go.tif into outDir for each input, choosing the writer by bytes per
     * sample: 4 for float, 1 for byte, anything else for 16-bit. It returns the output paths in
     * input order, or null once any writer reports failure; later inputs are still written.
     * aoiFile must be filled for every index.
     */
    private Vector applyGainOffsetToAll(Vector piVec) {
        Vector piVecOut = new Vector();
        GeneralClass g = new GeneralClass();
        boolean flag = true;
        
        int j=0;
        for (int i = 0; i < piVec.size(); i++) {
            
            ProductInfo pi_temp = g.createPI((String) piVec.get(i));
            String file = pi_temp.imgFile;
            // In the saved-gains path, mosaicProcess clears gain and offset before calling here. A
            // one-row pair of arrays is created so they are not null when the branch below reads
            // the file.
            if(gain==null||offset==null){
                gain = new float[1][pi_temp.bands];
                offset = new float[1][pi_temp.bands];

            }
            if(docNorRad){
                // Reads the current file's values from GainOffset.doc into row 0. When the file
                // has no entry, both arrays stay null and the check below skips the image with a
                // console message.
                getGainOffset(file, pi_temp.bands, this.outDir + "GainOffset.doc");
                //gain, offset size is 1, read from doc for the same file
                for(int k=0;k<pi_temp.bands;k++){
                    System.out.println("*****"+k+" "+gain[0][k]+" "+offset[0][k]+" ----------infile="+file);
                }
                
                //gain offset exist for the the file at 0 location
                j=0;
            }  else{
                //gain offset exist for the the file at level - i
                j=i;
            }
            
           if (gain != null && offset != null) {
                File f = new File(file);
                file = f.getName();
                // The output name is the input name minus its last four characters plus _go.tif,
                // so /in/a.tif becomes outDir + a_go.tif.
                String outFile = outDir + file.substring(0, file.length() - 4) + "_go.tif";
                if (pi_temp.tf.bytesP == 4) {
                    flag = applyGainOffset(pi_temp, gain[j], offset[j], outFile, aoiFile[i]);
                } else if (pi_temp.tf.bytesP == 1) {
                    flag = applyGainOffsetByte(pi_temp, gain[j], offset[j], outFile, aoiFile[i]);
                } else {
                    flag = applyGainOffsetInt(pi_temp, gain[j], offset[j], outFile, aoiFile[i]);
                }
                // Once null, piVecOut stays null for the rest of the loop, which tells the caller
                // the mosaic cannot be built.
                if(!flag){
                    piVecOut=null;
                }
                if(piVecOut!=null){
                    piVecOut.add(outFile);
                }
               
            } else {
                System.out.println("GAIN and OFFSET not available for file =" + file);
            }
        }
        return piVecOut;
    }
    
    /**
     * Looks up file in GainOffset.doc and, on a match, fills one-row gain and offset arrays from
     * noOfBands consecutive lines. Both fields are nulled first, so they stay null when the file
     * is not listed or its block is cut short.
     */
    private void getGainOffset(String file, int noOfBands, String docFile){
        String line="";
        System.out.println("*************&&&&&&&&&&&^^^^^^^^^^^^^^  "+file+"   "+docFile);
        gain=null;
        offset=null;
        StringTokenizer st;
        try (BufferedReader br = new BufferedReader(new FileReader(docFile))) {

            while( (line = br.readLine())!=null){
                st = new StringTokenizer(line," ");
                // The first token is the image's index in the list, which is not needed here.
                st.nextToken();
                String filename = st.nextToken();

                 // The path text is matched without regard to case. The path written into the file
                 // must therefore be the same string the caller passes, apart from case.
                 if (filename.trim().equalsIgnoreCase(file)) {
                     gain = new float[1][noOfBands];
                     offset = new float[1][noOfBands];

                     for(int i=0;i<noOfBands;i++){
                         // Band 0 reuses the line that matched. Each later band reads the next
                         // line and skips its index and path tokens.
                         if(i!=0){
                            line = br.readLine();
                            if(line==null||line.length()==0){
                                gain=null;
                                offset=null;
                                br.close();
                                return;
                            }

                            st = new StringTokenizer(line," ");
                            st.nextToken();
                            st.nextToken();
                         }
                        
                        String band = st.nextToken();
                        // The labels are cut off by length: band=2 gives 2, gain=1.25 gives 1.25
                        // and offset=5.0 gives 5.0. The band number read from the line, not the
                        // loop counter, picks the array slot.
                        int bandno = Integer.parseInt(band.trim().substring(5));

                        String g = st.nextToken();
                        gain[0][bandno] = Float.parseFloat(g.trim().substring(5));
                        
                        String off = st.nextToken();
                        offset[0][bandno] = Float.parseFloat(off.trim().substring(7));
                        System.out.println("-----"+filename+" "+bandno+" "+gain[0][bandno]+" "+offset[0][bandno]+" ----------infile="+file);
                     }
                     br.close();
                     return;
                 }
            }

        }catch(Exception e){
            // Read and parse errors are only printed. The arrays then hold whatever was filled
            // before the error, or null if no match was reached.
            System.out.println("Exception ="+e);
        }
        
    }

    
    /**
     * Writes pi with gain*x + offset applied inside each line's active area, for 4-byte float
     * data. Pixels outside the AOI span are written as 0. Returns false on any read or write
     * error.
     */
    private boolean applyGainOffset(ProductInfo pi, float[] gain, float[] offset, String outFile, String aoiFile1) {
        System.gc();

        try {
            // Size check in thousands of bytes, using pi1's band count and sample size. For
            // example, 10000 by 10000 pixels with 4 bands of 4 bytes gives 1 600 000. The write is
            // refused when this exceeds the free heap, or when it passes 3 800 000 (about 3.8 GB).
            long x = ((long) pi.pixs * pi.scans * pi1.bands * pi1.tf.bytesP) / 1000;
            long f = Runtime.getRuntime().freeMemory() / 1000;
            System.out.println("x and f=" + x + " " + f);
            if (x > f) {
                JOptionPane.showMessageDialog(this, "Gain, Offset " + outFile + " not generated, Out of Memory");
                return false;
            } else if (x > 3800000) {
                JOptionPane.showMessageDialog(this, "Gain, Offset " + outFile + " not generated, exceeding 4GB size");
                return false;
            }

            // initTiff opens the output with the input's size and band count; createTiff adds the
            // georeferencing after all blocks are written.
            TiffCreation tC = new TiffCreation();
            tC.initTiff(outFile, pi.pixs, pi.scans, pi.bands);
            int noOfLines = 200;
            int tempy = 0;
            float[][][] data_f = null;
            // The .aoi file is read in step with the image: its n-th line belongs to image line n.
            try (BufferedReader aoi1 = new BufferedReader(new FileReader(aoiFile1))) {
                // Steps down the image in map metres, 200 lines at a time from the upper Y edge.
                // The last block is shortened to the lines left before the lower edge. Line counts
                // are rounded, since map units need not divide exactly.
                for (double j = pi.ulVal[1]; j > pi.lrVal[1]; j -= noOfLines * pi.res) {  // scanwise
                    if (j - noOfLines * pi.res <= pi.lrVal[1]) {
                        // With res 10 and the block's top 1500 m above the lower edge, 150 lines
                        // remain, so the last block reads 150 lines.
                        noOfLines = (int) ((j - pi.lrVal[1]) / pi.res + 0.5);

                    }
                    if (noOfLines <= 0) {
                        break;
                    }
                    tempy = (int) ((pi.ulVal[1] - j) / pi.res + 0.5);
                    // Reads every column of the block, in all bands, as floats.
                    data_f = pi.tf.getFullResFloatValues(pi.pixs, noOfLines, 0, tempy, pi.imgFile, 0, (int) pi.maxgray);

                    for (int i = 0; i < noOfLines; i++) {
                        String temp_1 = aoi1.readLine();
                        if (temp_1 == null) {
                            break;
                        }
                        StringTokenizer st = new StringTokenizer(temp_1, " ");
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        // The fifth token is taken as the first active pixel and the seventh as
                        // the end of the span; the other tokens of the line are not used here.
                        int x1 = Integer.parseInt(st.nextToken());
                        st.nextToken();
                        int x2 = Integer.parseInt(st.nextToken());
                        for (int k = 0; k < pi.pixs; k++) {
                            for (int p = 0; p < pi.bands; p++) {
                                // Pixels inside [x1, x2) are corrected, and all others are set to
                                // 0.
                                data_f[p][i][k] = (k < x1 || k >= x2) ? 0 : (data_f[p][i][k] * gain[p] + offset[p]);
                            } //end band
                        } //end pixel
                    } //end line
                    for (int p = 0; p < pi.bands; p++) {
                        // Each band of the corrected block is written back at the same lines it
                        // was read from.
                        tC.writeData(data_f, tempy, noOfLines, 0, pi.pixs, p);
                    }
                }
            } catch (Exception e) {
                System.out.println("Excep=" + e);
                JOptionPane.showMessageDialog(this, e);
                tC = null;
                System.gc();
                return false;
            }
            double resy = pi.res;
            // A zero resy means there is no separate Y resolution, so the X resolution is used for
            // both axes.
            if (pi.resy != 0) {
                resy = pi.resy;
            }
            // Georeferencing is written after the pixel data. Projections containing "Geo" use the
            // short form; UTM adds the zone and the first letter of the hemisphere; anything else
            // (Albers included) passes the full parameter set.
            if (pi.projection.contains("Geo")) {
                tC.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
            } else if (pi.projection.contains("UTM")) {
                tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone, pi.hSphere.charAt(0));
            } else {
                tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
            }
            tC = null;
            System.gc();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Out of Memory,  _go.tif file not created");
            System.out.println("Exception =" + e);
            return false;
        }

    }

    /**
     * Byte variant of applyGainOffset. The AOI end pixel is exclusive here too, and results are
     * kept in an int buffer before writing.
     */
    private boolean applyGainOffsetByte(ProductInfo pi, float[] gain, float[] offset, String outFile, String aoiFile1) {
        System.gc();
        try {
            // Same size estimate and limits as the float variant.
            long xx = ((long) pi.pixs * pi.scans * pi1.bands * pi1.tf.bytesP) / 1000;
            long f = Runtime.getRuntime().freeMemory() / 1000;
            System.out.println("x and f=" + xx + " " + f);
            if (xx > f) {
                JOptionPane.showMessageDialog(this, "Gain, Offset " + outFile + " not generated, Out of Memory");
                return false;
            } else if (xx > 3800000) {
                JOptionPane.showMessageDialog(this, "Gain, Offset " + outFile + " not generated, exceeding 4GB size");
                return false;
            }

            TiffCreation tC = new TiffCreation();
            tC.initTiff(outFile, pi.pixs, pi.scans, pi.bands, 0);
            int noOfLines = 200;
            int tempy = 0;

            byte[][][] data_b = null;
            int[][][] data_fin = new int[pi.bands][noOfLines][pi.pixs];
            try (BufferedReader aoi1 = new BufferedReader(new FileReader(aoiFile1))) {
                for (double j = pi.ulVal[1]; j > pi.lrVal[1]; j -= noOfLines * pi.res) {  // scanwise
                    if (j - noOfLines * pi.res <= pi.lrVal[1]) {
                        noOfLines = (int) ((j - pi.lrVal[1]) / pi.res + 0.5);

                    }
                    if (noOfLines <= 0) {
                        break;
                    }
                    tempy = (int) ((pi.ulVal[1] - j) / pi.res + 0.5);
                    data_b = pi.tf.getFullResData(pi.pixs, noOfLines, 0, tempy, pi.imgFile);
                    // A new zeroed buffer for each block leaves pixels outside the AOI span at 0,
                    // since only [x1, x2) is written below.
                    data_fin = new int[pi.bands][noOfLines][pi.pixs];
                    for (int i = 0; i < noOfLines; i++) {
                        String temp_1 = aoi1.readLine();
                        if (temp_1 == null) {
                            break;
                        }
                        StringTokenizer st = new StringTokenizer(temp_1, " ");
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        int x1 = Integer.parseInt(st.nextToken());
                        st.nextToken();
                        int x2 = Integer.parseInt(st.nextToken());
                        for (int k = x1; k < x2; k++) {
                            for (int p = 0; p < pi.bands; p++) {
                                float x = 0;
                                // bytes are read as signed, shift them back into 0..255
                                if (data_b[p][i][k] < 0) {
                                    x = data_b[p][i][k] + 256;
                                } else {
                                    x = data_b[p][i][k];
                                }
                                x = (x * gain[p]) + offset[p];
                                // Results above 255 are stored as -1. Other results are narrowed
                                // through byte, so 200 is held as -56 and 100 as 100, the signed
                                // form of the same 8 bits.
                                if (x > 255) {
                                    data_fin[p][i][k] = -1;
                                } else {
                                    data_fin[p][i][k] = (byte) x;
                                }
                            } //end band
                        } //end pixel
                    } //end line
                    for (int p = 0; p < pi.bands; p++) {
                        // writeData takes the int buffer here; each band is written at the block's
                        // lines.
                        tC.writeData(data_fin, tempy, noOfLines, 0, pi.pixs, p);
                    }
                }
            } catch (Exception e) {
                System.out.println("Excep=" + e);
                JOptionPane.showMessageDialog(this, e);
                tC = null;
                System.gc();
                return false;
            }
            double resy = pi.res;
            if (pi.resy != 0) {
                resy = pi.resy;
            }
            // Georeferencing follows the same three projection cases as the float variant, after
            // the pixels.
            if (pi.projection.contains("Geo")) {
                tC.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
            } else if (pi.projection.contains("UTM")) {
                tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone, pi.hSphere.charAt(0));
            } else {
                tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
            }
            tC = null;
            System.gc();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Out of Memory,  _go.tif file not created");
            System.out.println("Exception =" + e);
            return false;
        }
    }

    /**
     * 16-bit variant of applyGainOffset. Results below 0 are set to 0, above 65535 held at 65535,
     * others are truncated toward zero: 1000 with gain 1.2 and offset -5 gives 1195. The AOI end
     * pixel is exclusive, and pixels outside the AOI span are written as 0.
     */
    private boolean applyGainOffsetInt(ProductInfo pi, float[] gain, float[] offset, String outFile, String aoiFile1) {
        System.gc();
        try {

            // Same size estimate as the float variant, in thousands of bytes.
            long xx = ((long) pi.pixs * pi.scans * pi1.bands * pi1.tf.bytesP) / 1000;
            long f = Runtime.getRuntime().freeMemory() / 1000;
            System.out.println("x and f=" + xx + " " + f);
            if (xx > f) {
                JOptionPane.showMessageDialog(this, "Gain, Offset " + outFile + " not generated, Out of Memory");
                return false;
            } else if (xx > 3800000) {
                JOptionPane.showMessageDialog(this, "Gain, Offset " + outFile + " not generated, exceeding 4GB size");
                return false;
            }

            TiffCreation tC = new TiffCreation();
            tC.initTiff(outFile, pi.pixs, pi.scans, pi.bands, 1);
            int noOfLines = 200;
            int tempy = 0;
            short[][][] data_s = null;

            try (BufferedReader aoi1 = new BufferedReader(new FileReader(aoiFile1))) {
                for (double j = pi.ulVal[1]; j > pi.lrVal[1]; j -= noOfLines * pi.res) {  // scanwise
                    if (j - noOfLines * pi.res <= pi.lrVal[1]) {
                        noOfLines = (int) ((j - pi.lrVal[1]) / pi.res + 0.5);

                    }
                    if (noOfLines <= 0) {
                        break;
                    }
                    tempy = (int) ((pi.ulVal[1] - j) / pi.res + 0.5);
                    System.out.println("tempy=" + tempy + " " + noOfLines + " " + pi.scans + " " + pi.imgFile + " " + pi.pixs);
                    // Reads every column of the block, in all bands, as short samples.
                    data_s = pi.tf.getFullResShortValues(pi.pixs, noOfLines, 0, tempy, pi.imgFile, 0, (int) pi.maxgray);

                    for (int i = 0; i < noOfLines; i++) {
                        String temp_1 = aoi1.readLine();
                        if (temp_1 == null) {
                            break;
                        }
                        StringTokenizer st = new StringTokenizer(temp_1, " ");
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                        int x1 = Integer.parseInt(st.nextToken());
                        st.nextToken();
                        int x2 = Integer.parseInt(st.nextToken());
                        for (int k = 0; k < pi.pixs; k++) {
                            for (int p = 0; p < pi.bands; p++) {
                                // A pixel is zeroed when it lies outside [x1, x2) or when its
                                // corrected value is negative. With gain 0.5 and offset -10, a
                                // sample of 10 gives -5 and is set to 0.
                                if (k < x1 || k >= x2 || (data_s[p][i][k] * gain[p] + offset[p]) < 0) {
                                    data_s[p][i][k] = 0;
                                } else {
                                    // held at 65535, the top of the unsigned 16-bit output
                                    data_s[p][i][k] = (short) Math.min(data_s[p][i][k] * gain[p] + offset[p], 65535);
                                }

                            } //end band
                        } //end pixel
                    } //end line
                    for (int p = 0; p < pi.bands; p++) {
                        // The bands of the block are written back at the lines they came from.
                        tC.writeData(data_s, tempy, noOfLines, 0, pi.pixs, p);
                    }
                }
            } catch (Exception e) {
                System.out.println("Excep=" + e);
                JOptionPane.showMessageDialog(this, e);
                tC = null;
                System.gc();
                return false;
            }
            double resy = pi.res;
            if (pi.resy != 0) {
                resy = pi.resy;
            }
            if (pi.projection.contains("Geo")) {
                tC.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1]);
            } else if (pi.projection.contains("UTM")) {
                tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.zone, pi.hSphere.charAt(0));
            } else {
                tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, pi.ulVal[0], pi.ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
            }
            tC = null;
            System.gc();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Out of Memory,  _go.tif file not created");
            System.out.println("Exception =" + e);
            return false;
        }
    }

    /**
     * Fits per-band gain and offset for image refLoc so it matches the earlier images it overlaps,
     * each taken through its own already-fitted gain and offset. All overlaps are gathered, sorted
     * small to large and read one at a time. Pixels already covered by a smaller overlap are
     * blanked, so each pixel of image refLoc counts once. The pooled pairs for each band go to
     * calGainOffset.
     */
    private float[][] getGainOffsetNew(Vector pVec, float cloudVal, float backgroundVal, float[][] Gain, float[][] Offset, int refLoc) {
        System.out.println("************************NEW********************" + refLoc);
        
        GeneralClass gc = new GeneralClass();
        // Sized from the bands of pi1 as it stands on entry; pi1 is switched to image refLoc just
        // below.
        float[][] gainOffset = new float[pi1.bands][2];

//find overlaps of the current image with all previous images
        Vector overlapVec = new Vector();
          
            
            // pi1 now describes the image being fitted. The overlap sizes and the reads below use
            // its resolution and origin.
            pi1 = gc.createPI((String) pVec.get(refLoc));
        for(int j=0;j<refLoc;j++){
          
            overlapStruct overlapS = new overlapStruct();
            
            // The X overlap runs from the larger of the two left edges to the smaller of the two
            // right edges. If the left end passes the right end, the images do not meet in X and
            // this earlier image is skipped.
            if (imageXMinMax[j][0] > imageXMinMax[refLoc][0]) {
                overlapS.overlap_ULX = imageXMinMax[j][0];
            } else {
                overlapS.overlap_ULX = imageXMinMax[refLoc][0];
            }
            if (imageXMinMax[j][1] < imageXMinMax[refLoc][1]) {
                overlapS.overlap_LRX = imageXMinMax[j][1];
            } else {
                overlapS.overlap_LRX = imageXMinMax[refLoc][1];
            }
            if (overlapS.overlap_ULX > overlapS.overlap_LRX) {
                continue;
            }
            // Y works the same way with the edges reversed: the top is the lower of the two tops
            // and the bottom the higher of the two bottoms. A top below the bottom means no
            // overlap.
            if (imageYMinMax[j][1] < imageYMinMax[refLoc][1]) {
                overlapS.overlap_ULY = imageYMinMax[j][1];
            } else {
                overlapS.overlap_ULY = imageYMinMax[refLoc][1];
            }

            if (imageYMinMax[j][0] > imageYMinMax[refLoc][0]) {
                overlapS.overlap_LRY = imageYMinMax[j][0];
            } else {
                overlapS.overlap_LRY = imageYMinMax[refLoc][0];
            }
            if (overlapS.overlap_ULY < overlapS.overlap_LRY) {
                continue;
            }
            // Overlap size in pixels, rounded: 2000 m by 1500 m at res 10 gives 200 by 150.
            overlapS.overlapWidth = (int) ((overlapS.overlap_LRX - overlapS.overlap_ULX) / pi1.res + 0.5);
            overlapS.overlapHeight = (int) ((overlapS.overlap_ULY - overlapS.overlap_LRY) / pi1.res + 0.5);
            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^overlapWid=" + overlapS.overlapWidth + " " + overlapS.overlapHeight + " " + overlapS.overlap_ULX + " " + overlapS.overlap_ULY + " " + overlapS.overlap_LRX + " " + overlapS.overlap_LRY);

            // shrink the overlap around its centre when it exceeds the memory limit
            if(overlapS.overlapWidth*overlapS.overlapHeight>mem){
                // The ratios keep the overlap's shape while its area is cut to about mem pixels.
                // For 8000 by 4000 (32 million) the ratios are 2/3 and 1/3, value is about 8485
                // and the residues are 1171 and 585 pixels, leaving about 5658 by 2830.
                float xratio=(float)overlapS.overlapWidth/(overlapS.overlapWidth+overlapS.overlapHeight);
                float yratio=(float)overlapS.overlapHeight/(overlapS.overlapWidth+overlapS.overlapHeight);

                int value= (int)Math.sqrt(mem/(xratio*yratio));
                int xresidue = (int)((overlapS.overlapWidth - (value*xratio))/2);
                int yresidue = (int)((overlapS.overlapHeight - (value*yratio))/2);

                // Residues are converted to metres and taken off both sides, so the shrunk box
                // stays centred on the original.
                double xresidueF = xresidue*pi1.res;
                double yresidueF = yresidue*pi1.res;
                System.out.println("residueF=="+xresidueF+" "+yresidueF+" "+xresidue+" "+yresidue+" "+pi1.res);
                overlapS.overlap_ULX= overlapS.overlap_ULX+xresidueF;
                overlapS.overlap_ULY = overlapS.overlap_ULY-yresidueF;

                overlapS.overlap_LRX = overlapS.overlap_LRX- xresidueF;
                overlapS.overlap_LRY = overlapS.overlap_LRY + yresidueF;

                overlapS.overlapWidth= (int)((overlapS.overlap_LRX - overlapS.overlap_ULX)/pi1.res+.5);
                overlapS.overlapHeight = (int)((overlapS.overlap_ULY-overlapS.overlap_LRY)/pi1.res+0.5);
                System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^After overlapWid="+overlapS.overlapWidth+" "+overlapS.overlapHeight+" "+overlapS.overlap_ULX+" "+overlapS.overlap_ULY+" "+overlapS.overlap_LRX+" "+overlapS.overlap_LRY);

            }

            // The shared box is grown to cover this overlap. It carries over between calls within
            // a run and is checked at the end only for zero size.
            if (overlapULX == 0 && overlapULY == 0 && overlapLRX == 0 && overlapLRY == 0) {
                overlapULX = overlapS.overlap_ULX;
                overlapULY = overlapS.overlap_ULY;
                overlapLRX = overlapS.overlap_LRX;
                overlapLRY = overlapS.overlap_LRY;
            } else {
                if (overlapULX > overlapS.overlap_ULX) {
                    overlapULX = overlapS.overlap_ULX;
                }
                if (overlapULY < overlapS.overlap_ULY) {
                    overlapULY = overlapS.overlap_ULY;
                }
                if (overlapLRX < overlapS.overlap_LRX) {
                    overlapLRX = overlapS.overlap_LRX;
                }
                if (overlapLRY > overlapS.overlap_LRY) {
                    overlapLRY = overlapS.overlap_LRY;
                }
            }
            // Records which earlier image this overlap belongs to; that index picks both its gain
            // and offset row and the file to read.
            overlapS.fileindex=j;
            overlapWidth = (int) ((overlapLRX - overlapULX) / pi1.res + .5);
            overlapHeight = (int) ((overlapULY - overlapLRY) / pi1.res + 0.5);
            overlapVec.add(overlapS);
            
          
        }
        System.out.println("((((no of overlaps="+overlapVec.size()+" "+refLoc);
        // sort the overlaps by area
        overlapVec=sortOverlaps(overlapVec);
        //get gain offset for each overlap
        float[][] A = null,A_Transpose = null;
        // Each overlap's rectangle in pixel coordinates of image refLoc, kept so that later
        // overlaps can blank the parts already used.
        int[] tempULX = new int[overlapVec.size()];
        int[] tempULY = new int[overlapVec.size()];
        int[] tempLRX = new int[overlapVec.size()];
        int[] tempLRY = new int[overlapVec.size()];
        int tempx_1,tempx_2,noOfPixels,tempy_1,tempy_2,noOfLines;
        int overlap_ulx,overlap_uly,overlap_lrx,overlap_lry;
        
        // For each band, pairs from all overlaps are pooled into valuesPairFinal. Both images are
        // read again for each band and each overlap.
        for (int b = 0; b < pi1.bands; b++) {
         Vector valuesPairFinal = new Vector();Vector xyLoc;
            for (int p = 0; p < overlapVec.size(); p++) {
                overlapStruct overlapS = (overlapStruct)overlapVec.get(p);
                
                float[][][] data_f_2 = null;
                float[][][] data_f_1 = null;
                short[][][] data_s_2 = null;
                short[][][] data_s_1 = null;

                // pi2 is the earlier image that forms this overlap.
                pi2 = gc.createPI((String) pVec.get(overlapS.fileindex));
                System.out.println("......" + overlapS.overlap_ULX + " " + overlapS.overlap_ULY + " " + overlapS.overlap_LRX + " " + overlapS.overlap_LRY);
                //read data
                tempy_2 = (int)(((pi2.ulVal[1] - overlapS.overlap_ULY) / pi2.res )+0.5);
                noOfLines = (int)((pi2.ulVal[1] - overlapS.overlap_LRY) / pi2.res )- tempy_2;
                tempy_1 = (int)(((pi1.ulVal[1] - overlapS.overlap_ULY) / pi2.res )+0.5);
                tempx_2 = (int)(((overlapS.overlap_ULX- pi2.ulVal[0]) / pi2.res )+0.5);
                noOfPixels = (int)((overlapS.overlap_LRX - pi2.ulVal[0]) / pi2.res) - tempx_2;
                tempx_1 = (int)(((overlapS.overlap_ULX- pi1.ulVal[0]) / pi2.res )+0.5);
                tempULX[p]=tempx_1;
                tempULY[p]=tempy_1;
                // End coordinates are exclusive: start plus count.
                tempLRX[p]=tempx_1+noOfPixels;
                tempLRY[p]=tempy_1+noOfLines;

                System.out.println("no of ooooooooooooverlap pixels and overlap lines" + noOfPixels + " " + noOfLines);
                System.out.println(">>>>>>>>>>>>>>>Image file=" + pi2.imgFile + " " + noOfPixels + " " + noOfLines + " " + tempy_2 + " " + tempx_2 + " " + pi2.ulVal[1] + " ");
                System.out.println(">>>>>>>>>>>>>>>Image file=" + pi1.imgFile + " " + noOfPixels + " " + noOfLines + " " + tempy_1 + " " + tempx_1 + " " + pi1.ulVal[1] + " ");
                // Float inputs are read as floats and all others as shorts; an area of the same
                // size is read from each image.
                if (pi1.tf.bytesP == 4) {
                    data_f_2 = pi2.tf.getFullResFloatValues(noOfPixels, noOfLines, tempx_2, tempy_2, pi2.imgFile, 0, (int) pi2.maxgray);
                    data_f_1 = pi1.tf.getFullResFloatValues(noOfPixels, noOfLines, tempx_1, tempy_1, pi1.imgFile, 0, (int) pi1.maxgray);

                } else {
                    System.out.println("Immmmmmmmmmage file="+pi1.imgFile+" "+noOfPixels+" "+noOfLines+" "+tempx_1+" "+tempy_1+" "+pi1.maxgray);
                    data_s_1 = pi1.tf.getFullResShortValues(noOfPixels, noOfLines, tempx_1, tempy_1, pi1.imgFile, 0, (int) pi1.maxgray);

                    data_s_2 = pi2.tf.getFullResShortValues(noOfPixels, noOfLines, tempx_2, tempy_2, pi2.imgFile, 0, (int) pi2.maxgray);

                }
                System.out.println("....." + data_f_1 + " " + data_f_2+" "+data_s_1+" "+data_s_2);
                //remove overlapped area from first image data that is added to list 
                for(int i=0;i<p;i++){
                    overlap_ulx =0;overlap_uly=0;overlap_lrx=0;overlap_lry=0;
                    if(tempULX[i]>tempULX[p]){
                        overlap_ulx=tempULX[i];
                    }else{
                        overlap_ulx=tempULX[p];
                    }
                    if(tempULY[i]>tempULY[p]){
                        overlap_uly=tempULY[i];
                    }else{
                        overlap_uly=tempULY[p];
                    }
                    if(tempLRX[i]<tempLRX[p]){
                        overlap_lrx=tempLRX[i];
                    }else{
                        overlap_lrx=tempLRX[p];
                    }
                    if(tempLRY[i]<tempLRY[p]){
                        overlap_lry=tempLRY[i];
                    }else{
                        overlap_lry=tempLRY[p];
                    }

                    // Only a non-empty intersection is blanked. Indexes are shifted from image
                    // coordinates to the buffer by subtracting this read's start.
                    if((overlap_ulx)<(overlap_lrx)&&(overlap_uly)<(overlap_lry)){
                        //remove from img1
                        for(int j=overlap_uly-tempy_1;j<overlap_lry-tempy_1;j++){
                            for(int k=overlap_ulx-tempx_1;k<overlap_lrx-tempx_1;k++){
                                if (pi1.tf.bytesP == 4) {
                                    data_f_1[b][j][k]=backgroundVal;
                                }else{
                                    data_s_1[b][j][k]=(short)backgroundVal;
                                 }

                            }
                        }
                    }
                }
  Vector valuesPair = new Vector();
                xyLoc = new Vector();
                double avg1 = 0;
                double avg2 = 0;
               
                for (int i = 0; i < noOfLines; i++) {
                    for (int j = 0; j < noOfPixels; j++) {
                        if (pi1.tf.bytesP == 4) {
                            // A pair is kept only when neither image has background or cloud at
                            // that pixel. The second value is the earlier image mapped through its
                            // own gain and offset, which ties every fit back to the scale of image
                            // 0.
                            if (data_f_2[b][i][j] != backgroundVal && data_f_2[b][i][j] != cloudVal && data_f_1[b][i][j] != backgroundVal && data_f_1[b][i][j] != cloudVal) {
                                valuesPair.add(data_f_1[b][i][j]);
                                valuesPair.add((data_f_2[b][i][j] * Gain[overlapS.fileindex][b] + Offset[overlapS.fileindex][b]));

                                // The sums and pixel positions are needed only by the PCA and
                                // correlation filters.
                                if (PCA || CORRELATION) {
                                    avg1 = avg1 + data_f_1[b][i][j];
                                    avg2 = avg2 + (data_f_2[b][i][j] * Gain[overlapS.fileindex][b] + Offset[overlapS.fileindex][b]);
                                    xyLoc.add(j);
                                    xyLoc.add(i);
                                }
                            }
                        } else {
                            if (data_s_2[b][i][j] != backgroundVal && data_s_2[b][i][j] != cloudVal && data_s_1[b][i][j] != backgroundVal && data_s_1[b][i][j] != cloudVal) {
                                valuesPair.add((float) data_s_1[b][i][j]);
                                valuesPair.add((data_s_2[b][i][j] * Gain[overlapS.fileindex][b] + Offset[overlapS.fileindex][b]));
                                if (PCA || CORRELATION) {
                                    avg1 = avg1 + data_s_1[b][i][j];
                                    avg2 = avg2 + (data_s_2[b][i][j] * Gain[overlapS.fileindex][b] + Offset[overlapS.fileindex][b]);
                                    xyLoc.add(j);
                                    xyLoc.add(i);
                                }
                            }
                        }
                    }
                }


              

                // Centres the pairs by their means, lets getFilteredArrayIndexUsingPCA pick the
                // rows to keep, then keeps only their positions. valuesPair is emptied here, so
                // with PCA on, only pairs added again by the correlation step reach the fit.
                if (PCA) {
                    avg1 = avg1 / (valuesPair.size() / 2);
                    avg2 = avg2 / (valuesPair.size() / 2);
                    A = new float[valuesPair.size() / 2][2];
                    A_Transpose = new float[2][valuesPair.size() / 2];
                    float val = 0;
                    for (int i = 0; i < valuesPair.size() / 2; i++) {
                        val = (Float) valuesPair.get(2 * i);
                        val = (float) (val - avg1);
                        A[i][0] = val;
                        A_Transpose[0][i] = val;

                        val = (Float) valuesPair.get(2 * i + 1);
                        val = (float) (val - avg2);
                        A[i][1] = val;
                        A_Transpose[1][i] = val;
                    }
                    valuesPair.removeAllElements();
                    Vector rowIndex = getFilteredArrayIndexUsingPCA(A, A_Transpose);

                    A_Transpose = null;

                    Vector xyLocNew = new Vector();
                    for (int i = 0; i < rowIndex.size(); i++) {
                        int index = (Integer) rowIndex.get(i);
                        xyLocNew.add(xyLoc.get(index * 2));
                        xyLocNew.add(xyLoc.get(index * 2 + 1));

                    }
                    A = null;
                    xyLoc = xyLocNew;

                    xyLocNew.removeAllElements();
                    xyLocNew = null;
                }

                // Measures the local correlation of the two images at each remaining position, and
                // adds the pair when it exceeds 0.8. A window that would run past the edge of
                // either buffer gets 0, and its pair is dropped.
                if (CORRELATION) {
                    float coeff = 0;

                    for (int i = 0; i < (xyLoc.size() / 2); i++) {
                        int xloc = 0, yloc = 0;
                        xloc = (Integer) xyLoc.get(i * 2);
                        yloc = (Integer) xyLoc.get(i * 2 + 1);

                        if (pi1.tf.bytesP == 4) {
                            if (((xloc + gc.correlationSize) < data_f_1[0][0].length) && ((yloc + gc.correlationSize) < data_f_1[0].length) && ((xloc + gc.correlationSize) < data_f_2[0][0].length) && ((yloc + gc.correlationSize) < data_f_2[0].length)) {
                                coeff = gc.coefficientOfCorrelation(data_f_1, b, xloc, yloc, data_f_2, b, xloc, yloc);
                            } else {
                                coeff = 0;
                            }
                        } else {
                            if (((xloc + gc.correlationSize) < data_s_1[0][0].length) && ((yloc + gc.correlationSize) < data_s_1[0].length) && ((xloc + gc.correlationSize) < data_s_2[0][0].length) && ((yloc + gc.correlationSize) < data_s_2[0].length)) {
                                coeff = gc.coefficientOfCorrelationInt(data_s_1, b, xloc, yloc, data_s_2, b, xloc, yloc);
                            } else {
                                coeff = 0;
                            }
                        }
                        if (coeff > 0.8) {
                            if (pi1.tf.bytesP == 4) {
                                valuesPair.add(data_f_1[b][yloc][xloc]);
                                valuesPair.add((data_f_2[b][yloc][xloc] * Gain[overlapS.fileindex][b] + Offset[overlapS.fileindex][b]));
                            } else {
                                valuesPair.add((float) data_s_1[b][yloc][xloc]);
                                valuesPair.add((data_s_2[b][yloc][xloc] * Gain[overlapS.fileindex][b] + Offset[overlapS.fileindex][b]));
                            }
                        }
                    }
                }

       
                // Appends this overlap's pairs to the band's pooled list.
                for(int i=0;i<valuesPair.size()/2;i++){
                   valuesPairFinal.add(valuesPair.get(i*2));
                   valuesPairFinal.add(valuesPair.get(i*2+1));
                }

            }

            // One fit per band, from all overlaps together.
            gainOffset[b] = calGainOffset(valuesPairFinal);

        }

        // With no overlap box recorded, the result is reset to gain 1 and offset 0 in every band.
        if (overlapWidth == 0 || overlapHeight == 0) { // no overlap
            for (int i = 0; i < pi1.bands; i++) {
                gainOffset[i][0] = 1;
                gainOffset[i][1] = 0;
            }
        }
        System.gc();
        return gainOffset;
    }
    
    /**
     * Fits y = gain * x + offset by matching means and standard deviations: gain is stdDev2 /
     * stdDev1 and offset is mean2 - gain * mean1. Here x is the first value of each pair and y the
     * second. With mean 100 and deviation 10 for x, and mean 130 and deviation 15 for y, gain is
     * 1.5 and offset -20, so 100 maps to 130. No pairs, or a constant x, gives gain 1 and offset
     * 0.
     */
    private float[] calGainOffset(Vector A) {

            double mean1 = 0;
        double mean2 = 0;
        double stdDev1 = 0;
        double stdDev2 = 0;
            float[] gainOffset = new float[2];
            //calculate means and std devs
            if (A.size() == 0 || (A.size() / 2) == 0) {
                gainOffset[0] = 1;
                gainOffset[1] = 0;
                return gainOffset;
            }
            // The Vector holds the pairs flat, so half its length is the pair count.
            int size = (A.size()) / 2;
            System.out.println("Vector size%^%^%^=" + A.size() + " " + size);
            mean1 = 0;
            mean2 = 0;
            float x1 = 0, x2 = 0;

            for (int i = 0; i < size; i++) {
                x1 = (Float) A.get(i * 2);
                x2 = (Float) A.get(i * 2 + 1);
                mean1 += x1;
                mean2 += x2;
                if (i <= 30) {
                    System.out.println("x1=" + x1 + " " + x2);
                }
            }

            mean1 = mean1 / (size);
            mean2 = mean2 / (size);
            stdDev1 = 0;
            stdDev2 = 0;
            for (int i = 0; i < size; i++) {
                x1 = (Float) A.get(i * 2);
                x2 = (Float) A.get(i * 2 + 1);
                stdDev1 = stdDev1 + (x1 - mean1) * (x1 - mean1);
                stdDev2 = stdDev2 + (x2 - mean2) * (x2 - mean2);
            }
            // Population deviation: the summed squares are divided by the pair count, not by one
            // less.
            stdDev1 = Math.sqrt(stdDev1 / (size));
            stdDev2 = Math.sqrt(stdDev2 / (size));
            System.out.println("mean " + mean1 + " " + mean2);
            System.out.println("std Dev =" + stdDev1 + " " + stdDev2);

            if (stdDev1 == 0) {
                gainOffset[0] = 1;
                gainOffset[1] = 0;
                return gainOffset;
            } else {
                gainOffset[0] = (float) (stdDev2 / stdDev1);
                gainOffset[1] = (float) (mean2 - (gainOffset[0] * mean1));
            }
                
        
            System.gc();
            return gainOffset;
    }

    /**
     * Pairwise fit between images refLoc and refLoc + 1, for float data only. It finds their
     * overlap, filters the pairs with PCA and then a 0.8 correlation test, and derives the gain
     * from sample deviations. It resets the shared overlap fields and sets pi1 and pi2 to its
     * arguments. getGainOffsetInt covers the other sample types.
     */
    private float[][] getGainOffset(ProductInfo pi_1, ProductInfo pi_2, float cloudVal, float backgroundVal, float[][] oldGain, float[][] oldOffset, int refLoc) {
        float mean1 = 0;
        float mean2 = 0;
        float stdDev1 = 0;
        float stdDev2 = 0;
        GeneralClass gc = new GeneralClass();
        pi1 = pi_1;
        pi2 = pi_2;
        float[][] gainOffset = new float[pi1.bands][2];
        this.overlapULX =0;
        this.overlapULY=0;
        this.overlapLRX=0;
        this.overlapLRY=0;
        this.overlapWidth=0;
        this.overlapHeight=0;
        boolean overlapExist=true;
        //find overlap
        if (imageXMinMax[refLoc][0] > imageXMinMax[refLoc + 1][0]) {
            overlapULX = imageXMinMax[refLoc][0];
        } else {
            overlapULX = imageXMinMax[refLoc + 1][0];
        }

        if (imageXMinMax[refLoc][1] < imageXMinMax[refLoc + 1][1]) {
            overlapLRX = imageXMinMax[refLoc][1];
        } else {
            overlapLRX = imageXMinMax[refLoc + 1][1];
        }
        if (overlapULX > overlapLRX) {
            overlapExist = false;
        }
        if (overlapExist) {
            if (imageYMinMax[refLoc][1] < imageYMinMax[refLoc + 1][1]) {
                overlapULY = imageYMinMax[refLoc][1];
            } else {
                overlapULY = imageYMinMax[refLoc + 1][1];
            }
            if (imageYMinMax[refLoc][0] > imageYMinMax[refLoc + 1][0]) {
                overlapLRY = imageYMinMax[refLoc][0];
            } else {
                overlapLRY = imageYMinMax[refLoc + 1][0];
            }
            if (overlapULY < overlapLRY) {
                overlapExist = false;
            } else {
                overlapWidth = (int) ((overlapLRX - overlapULX) / pi1.res + 0.5);
                overlapHeight = (int) ((overlapULY - overlapLRY) / pi1.res + 0.5);
            }
        }
        float[][] A = null;
        if (overlapExist) {
            System.out.println("......" + overlapULX + " " + overlapULY + " " + overlapLRX + " " + overlapLRY);
                float[][][] data_f_2 = null;
                float[][][] data_f_1 = null;
                data_s_2 = null;
                // Read offsets are computed as in getGainOffsetNew, except that each image's start
                // uses its own resolution.
                int tempy_2 = (int) ((pi2.ulVal[1] - overlapULY) / pi2.res + 0.5);
                int noOfLines = (int) ((pi2.ulVal[1] - overlapLRY) / pi2.res) - tempy_2;
                int tempy_1 = (int) ((pi1.ulVal[1] - overlapULY) / pi1.res + 0.5);
                int tempx_2 = (int) ((overlapULX - pi2.ulVal[0]) / pi2.res + 0.5);
                int noOfPixels = (int) ((overlapLRX - pi2.ulVal[0]) / pi2.res) - tempx_2;
                int tempx_1 = (int) ((overlapULX - pi1.ulVal[0]) / pi1.res + 0.5);

                System.out.println("no of ooooooooooooverlap pixels and overlap lines" + noOfPixels + " " + noOfLines);
                System.out.println(">>>>>>>>>>>>>>>Image file=" + pi2.imgFile + " " + pi2.pixs + " " + noOfLines + " " + tempy_2 + " " + tempx_2 + " " + pi2.ulVal[1] + " ");
                System.out.println(">>>>>>>>>>>>>>>Image file=" + pi1.imgFile + " " + pi1.pixs + " " + noOfLines + " " + tempy_1 + " " + tempx_1 + " " + pi1.ulVal[1] + " ");
                if (pi1.tf.bytesP == 4) {
                    data_f_2 = pi2.tf.getFullResFloatValues(noOfPixels, noOfLines, tempx_2, tempy_2, pi2.imgFile, 0, (int) pi2.maxgray);
                    data_f_1 = pi1.tf.getFullResFloatValues(noOfPixels, noOfLines, tempx_1, tempy_1, pi1.imgFile, 0, (int) pi1.maxgray);
                    System.out.println("....." + data_f_1 + " " + data_f_2);

                    for (int b = 0; b < pi1.bands; b++) {
                        Vector valuesPair = new Vector();
                        Vector xyLoc = new Vector();
                        double avg1 = 0;
                        double avg2 = 0;
                        for (int i = 0; i < noOfLines; i++) {
                            for (int j = 0; j < noOfPixels; j++) {
                                if (data_f_2[b][i][j] != backgroundVal && data_f_2[b][i][j] != cloudVal && data_f_1[b][i][j] != backgroundVal && data_f_1[b][i][j] != cloudVal) {
                                    valuesPair.add(data_f_1[b][i][j]);
                                    valuesPair.add(data_f_2[b][i][j]);
                                    avg1 = avg1 + data_f_1[b][i][j];
                                    avg2 = avg2 + data_f_2[b][i][j];
                                    xyLoc.add(j);
                                    xyLoc.add(i);
                                }
                            }
                        }
                        
                        avg1 = avg1 / (valuesPair.size());
                        avg2 = avg2 / (valuesPair.size());
                        A = new float[valuesPair.size() / 2][2];
                        float[][] A_Transpose = new float[2][valuesPair.size() / 2];

                        float val = 0;
                        for (int i = 0; i < valuesPair.size() / 2; i++) {
                            val = (Float) valuesPair.get(2 * i);
                            val = (float) (val - avg1);
                            A[i][0] = val;
                            A_Transpose[0][i] = val;

                            val = (Float) valuesPair.get(2 * i + 1);
                            val = (float) (val - avg2);
                            A[i][1] = val;
                            A_Transpose[1][i] = val;
                        }
                        valuesPair.removeAllElements();

                        // Keeps the rows whose projections lie within the eigenvalue bounds; their
                        // pixel positions go on to the correlation test.
                        Vector rowIndex = getFilteredArrayIndexUsingPCA(A, A_Transpose);

                        A_Transpose = null;
                        // B has one row per PCA survivor. Rows that fail correlation stay zero
                        // here and are left out when A is rebuilt from rowIndex.
                        float[][] B = new float[rowIndex.size()][2];
                        Vector xyLocNew = new Vector();
                        for (int i = 0; i < rowIndex.size(); i++) {
                            int index = (Integer) rowIndex.get(i);
                            xyLocNew.add(xyLoc.get(index * 2));
                            xyLocNew.add(xyLoc.get(index * 2 + 1));
                        }
                        A = null;
                        xyLoc = null;
                        rowIndex = new Vector();
                        float coeff = 0;
                        for (int i = 0; i < B.length; i++) {
                            int xloc = 0, yloc = 0;
                            xloc = (Integer) xyLocNew.get(i * 2);
                            yloc = (Integer) xyLocNew.get(i * 2 + 1);
                            if (((xloc + gc.correlationSize) < data_f_1[0][0].length) && ((yloc + gc.correlationSize) < data_f_1[0].length) && ((xloc + gc.correlationSize) < data_f_2[0][0].length) && ((yloc + gc.correlationSize) < data_f_2[0].length)) {
                                coeff = gc.coefficientOfCorrelation(data_f_1, b, xloc, yloc, data_f_2, b, xloc, yloc);
                            } else {
                                coeff = 0;
                            }
                            if (coeff > 0.8) {
                                rowIndex.add(i);
                                B[i][0] = data_f_1[b][yloc][xloc];
                                B[i][1] = data_f_2[b][yloc][xloc];
                            }
                        }
                        System.out.println("new rowIndex after correlation=" + rowIndex.size());
                        A = new float[rowIndex.size()][2];

                        for (int i = 0; i < rowIndex.size(); i++) {
                            int index = (Integer) rowIndex.get(i);
                            A[i][0] = B[index][0];
                            A[i][1] = B[index][1];
                        }

                        System.out.println("A.length=" + A.length);
                        mean1 = 0;
                        mean2 = 0;
                        for (int i = 0; i < A.length; i++) {
                            mean1 += A[i][0];
                            mean2 += A[i][1];
                        }
                        mean1 = mean1 / A.length;
                        mean2 = mean2 / A.length;
                        stdDev1 = 0;
                        stdDev2 = 0;

                        for (int i = 0; i < A.length; i++) {
                            stdDev1 = stdDev1 + (A[i][0] - mean1) * (A[i][0] - mean1);
                            stdDev2 = stdDev2 + (A[i][1] - mean2) * (A[i][1] - mean2);
                        }
                        // Sample deviation, divided by the count minus one.
                        stdDev1 = (float) Math.sqrt(stdDev1 / (A.length - 1));
                        stdDev2 = (float) Math.sqrt(stdDev2 / (A.length - 1));
                        System.out.println("mean " + mean1 + " " + mean2);
                        System.out.println("std Dev =" + stdDev1 + " " + stdDev2);
                        System.out.println("old Gain="+oldGain[refLoc][b]);
                        System.out.println("old Offset="+oldOffset[refLoc][b]);
                        // Gain is std1 * oldGain / std2, and offset is mean1 - gain * mean2 +
                        // oldOffset. With std1 10, std2 5, an old gain of 1 and means 100 and 40,
                        // the gain is 2 and the offset is 20 plus the old offset.
                        gainOffset[b][0] = (stdDev1 * oldGain[refLoc][b]) / stdDev2;
                        gainOffset[b][1] = mean1 - gainOffset[b][0] * mean2+oldOffset[refLoc][b];
                    }
                } 
            
        }

        if (overlapWidth == 0 || overlapHeight == 0) { // no overlap
            for (int i = 0; i < pi1.bands; i++) {
                gainOffset[i][0] = 1;
                gainOffset[i][1] = 0;
            }
        }
        return gainOffset;
    }

    /**
     * Counterpart of the float pairwise fit for inputs that are not 4 bytes per sample. Pairs are
     * boxed as Short, and each centred value is cut to a short before the PCA filter.
     */
    private float[][] getGainOffsetInt(ProductInfo pi_1, ProductInfo pi_2, float cloudVal, float backgroundVal, float[][] oldGain, float[][] oldOffset, int refLoc) {
        float mean1 = 0;
        float mean2 = 0;
        float stdDev1 = 0;
        float stdDev2 = 0;
        GeneralClass gc = new GeneralClass();
        pi1 = pi_1;
        pi2 = pi_2;
        float[][] gainOffset = new float[pi1.bands][2];
        this.overlapULX =0;
        this.overlapULY=0;
        this.overlapLRX=0;
        this.overlapLRY=0;
        this.overlapWidth=0;
        this.overlapHeight=0;
        boolean overlapExist=true;
        //find overlap
        if (imageXMinMax[refLoc][0] > imageXMinMax[refLoc + 1][0]) {
            overlapULX = imageXMinMax[refLoc][0];
        } else {
            overlapULX = imageXMinMax[refLoc + 1][0];
        }

        if (imageXMinMax[refLoc][1] < imageXMinMax[refLoc + 1][1]) {
            overlapLRX = imageXMinMax[refLoc][1];
        } else {
            overlapLRX = imageXMinMax[refLoc + 1][1];
        }
        if (overlapULX > overlapLRX) {
            overlapExist = false;
        }
        if (overlapExist) {
            if (imageYMinMax[refLoc][1] < imageYMinMax[refLoc + 1][1]) {
                overlapULY = imageYMinMax[refLoc][1];
            } else {
                overlapULY = imageYMinMax[refLoc + 1][1];
            }
            if (imageYMinMax[refLoc][0] > imageYMinMax[refLoc + 1][0]) {
                overlapLRY = imageYMinMax[refLoc][0];
            } else {
                overlapLRY = imageYMinMax[refLoc + 1][0];
            }
            if (overlapULY < overlapLRY) {
                overlapExist = false;
            } else {
                overlapWidth = (int) ((overlapLRX - overlapULX) / pi1.res + 0.5);
                overlapHeight = (int) ((overlapULY - overlapLRY) / pi1.res + 0.5);
            }
        }
        //FIND PIXELS LINES
        float[][] A = null;
        if (overlapExist) {
            System.out.println("......" + overlapULX + " " + overlapULY + " " + overlapLRX + " " + overlapLRY);
                short[][][] data_s_2 = null;
                short[][][] data_s_1 = null;

                int tempy_2 = (int) ((pi2.ulVal[1] - overlapULY) / pi2.res + 0.5);
                int noOfLines = (int) ((pi2.ulVal[1] - overlapLRY) / pi2.res) - tempy_2;
                int tempy_1 = (int) ((pi1.ulVal[1] - overlapULY) / pi1.res + 0.5);
                int tempx_2 = (int) ((overlapULX - pi2.ulVal[0]) / pi2.res + 0.5);
                int noOfPixels = (int) ((overlapLRX - pi2.ulVal[0]) / pi2.res) - tempx_2;
                int tempx_1 = (int) ((overlapULX - pi1.ulVal[0]) / pi1.res + 0.5);

                System.out.println("no of ooooooooooooverlap pixels and overlap lines" + noOfPixels + " " + noOfLines);
                System.out.println(">>>>>>>>>>>>>>>Image file=" + pi2.imgFile + " " + pi2.pixs + " " + noOfLines + " " + tempy_2 + " " + tempx_2 + " " + pi2.ulVal[1] + " ");
                System.out.println(">>>>>>>>>>>>>>>Image file=" + pi1.imgFile + " " + pi1.pixs + " " + noOfLines + " " + tempy_1 + " " + tempx_1 + " " + pi1.ulVal[1] + " ");
                if (pi1.tf.bytesP != 4) {
                    data_s_2 = pi2.tf.getFullResShortValues(noOfPixels, noOfLines, tempx_2, tempy_2, pi2.imgFile, 0, (int) pi2.maxgray);
                    data_s_1 = pi1.tf.getFullResShortValues(noOfPixels, noOfLines, tempx_1, tempy_1, pi1.imgFile, 0, (int) pi1.maxgray);
                    System.out.println("....." + data_s_1 + " " + data_s_2);

                    for (int b = 0; b < pi1.bands; b++) {
                        Vector valuesPair = new Vector();
                        Vector xyLoc = new Vector();
                        double avg1 = 0;
                        double avg2 = 0;
                        for (int i = 0; i < noOfLines; i++) {
                            for (int j = 0; j < noOfPixels; j++) {

                                if (data_s_2[b][i][j] != backgroundVal && data_s_2[b][i][j] != cloudVal && data_s_1[b][i][j] != backgroundVal && data_s_1[b][i][j] != cloudVal) {
                                    valuesPair.add(data_s_1[b][i][j]);
                                    valuesPair.add(data_s_2[b][i][j]);
                                    avg1 = avg1 + data_s_1[b][i][j];
                                    avg2 = avg2 + data_s_2[b][i][j];
                                    xyLoc.add(j);
                                    xyLoc.add(i);
                                }
                            }
                        }
                        

                        // Means are per pair: the sums are divided by half the vector length.
                        avg1 = avg1 / (valuesPair.size() / 2);
                        avg2 = avg2 / (valuesPair.size() / 2);
                        A = new float[valuesPair.size() / 2][2];
                        float[][] A_Transpose = new float[2][valuesPair.size() / 2];

                        short val = 0;
                        for (int i = 0; i < valuesPair.size() / 2; i++) {
                            val = (Short) valuesPair.get(2 * i);
                            // Centred values are narrowed to short, so fractions are dropped: 105
                            // minus a mean of 100.7 gives 4.
                            val = (short) (val - avg1);
                            A[i][0] = val;
                            A_Transpose[0][i] = val;

                            val = (Short) valuesPair.get(2 * i + 1);
                            val = (short) (val - avg2);
                            A[i][1] = val;
                            A_Transpose[1][i] = val;
                        }
                        valuesPair.removeAllElements();

                        Vector rowIndex = getFilteredArrayIndexUsingPCA(A, A_Transpose);


                        A_Transpose = null;
                        float[][] B = new float[rowIndex.size()][2];
                        Vector xyLocNew = new Vector();
                        for (int i = 0; i < rowIndex.size(); i++) {
                            int index = (Integer) rowIndex.get(i);
                            xyLocNew.add(xyLoc.get(index * 2));
                            xyLocNew.add(xyLoc.get(index * 2 + 1));
                        }
                        A = null;
                        xyLoc = null;
                        rowIndex = new Vector();
                        float coeff = 0;

                        for (int i = 0; i < B.length; i++) {
                            int xloc = 0, yloc = 0;
                            xloc = (Integer) xyLocNew.get(i * 2);
                            yloc = (Integer) xyLocNew.get(i * 2 + 1);
                            if (((xloc + gc.correlationSize) < data_s_1[0][0].length) && ((yloc + gc.correlationSize) < data_s_1[0].length) && ((xloc + gc.correlationSize) < data_s_2[0][0].length) && ((yloc + gc.correlationSize) < data_s_2[0].length)) {
                                coeff = gc.coefficientOfCorrelationInt(data_s_1, b, xloc, yloc, data_s_2, b, xloc, yloc);
                            } else {
                                coeff = 0;
                            }
                            if (coeff > 0.8) {
                                rowIndex.add(i);
                                B[i][0] = data_s_1[b][yloc][xloc];
                                B[i][1] = data_s_2[b][yloc][xloc];
                            }
                        }
                        System.out.println("new rowIndex after correlation=" + rowIndex.size());
                        A = new float[rowIndex.size()][2];
                        for (int i = 0; i < rowIndex.size(); i++) {
                            int index = (Integer) rowIndex.get(i);
                            A[i][0] = B[index][0];
                            A[i][1] = B[index][1];
                        }


                        System.out.println("A.length=" + A.length);
                        mean1 = 0;
                        mean2 = 0;
                        for (int i = 0; i < A.length; i++) {
                            mean1 += A[i][0];
                            mean2 += A[i][1];
                        }
                        mean1 = mean1 / A.length;
                        mean2 = mean2 / A.length;
                        stdDev1 = 0;
                        stdDev2 = 0;

                        for (int i = 0; i < A.length; i++) {
                            stdDev1 = stdDev1 + (A[i][0] - mean1) * (A[i][0] - mean1);
                            stdDev2 = stdDev2 + (A[i][1] - mean2) * (A[i][1] - mean2);
                        }
                        stdDev1 = (float) Math.sqrt(stdDev1 / (A.length - 1));
                        stdDev2 = (float) Math.sqrt(stdDev2 / (A.length - 1));
                        System.out.println("mean " + mean1 + " " + mean2);
                        System.out.println("std Dev =" + stdDev1 + " " + stdDev2);
                        System.out.println("old Gain="+oldGain[refLoc][b]);
                        System.out.println("old Offset="+oldOffset[refLoc][b]);
                        // Same gain and offset formula as the float version.
                        gainOffset[b][0] = (stdDev1 * oldGain[refLoc][b]) / stdDev2;
                        gainOffset[b][1] = mean1 - (gainOffset[b][0] * mean2)+oldOffset[refLoc][b];
                    }
               

            }
        }

        if (overlapWidth == 0 || overlapHeight == 0) { // no overlap
            for (int i = 0; i < pi1.bands; i++) {
                gainOffset[i][0] = 1;
                gainOffset[i][1] = 0;
            }
        }
        return gainOffset;
    }

    /**
     * Keeps pixel pairs near the centre of their joint distribution. It forms the 2 by 2
     * covariance from the centred matrix A, finds its eigenvalues and eigenvectors, and projects
     * each row onto them. It returns the indexes of rows whose two projections lie within plus or
     * minus the matching eigenvalue. With eigenvalues 400 and 25, a row projected to (-300, 10) is
     * kept and one at (-300, 30) is not.
     */
    private Vector getFilteredArrayIndexUsingPCA(float[][] A, float[][] A_Transpose) {
        Vector index = new Vector();
        //matrix a  multiply matrix transpose of a 
        //-- covariance matrix
        float[][] mul = multiply(A_Transpose, A);
        System.out.println("Matrix A sixe=" + A[0].length + " " + A_Transpose[0].length);
        // Divides by the row count minus one to get the sample covariance; only the 2 by 2 result
        // is touched.
        for (int i = 0; i < A[0].length; i++) {
            for (int j = 0; j < A[0].length; j++) {
                mul[i][j] = mul[i][j] / (A.length - 1);
            }
        }

        for (int i = 0; i < mul.length; i++) {
            for (int j = 0; j < mul[0].length; j++) {
                System.out.println("covariance matrix i=" + i + " " + j + " " + mul[i][j]);
            }
        }

        //-- calculate eigen values
        float[] eigenValues = getEigenValues(mul);
        //-- calculate Eigen Vectors
        float[][] eigenVectors = getEigenVectors(eigenValues, mul);

        for (int i = 0; i < eigenValues.length; i++) {
            System.out.println("eigenValues=" + eigenValues[i]);
            for (int j = 0; j < eigenVectors[i].length; j++) {
                System.out.println("eigenVectors=" + eigenVectors[i][j]);
            }
        }
        // Each row of pca holds one pixel pair's coordinates along the two eigenvectors, which are
        // the columns of eigenVectors.
        float[][] pca = multiply(A, eigenVectors);

        for (int i = 0; i < pca.length; i++) {

            if (pca[i][0] >= -eigenValues[0] && pca[i][0] <= eigenValues[0] && pca[i][1] >= -eigenValues[1] && pca[i][1] <= eigenValues[1]) {
                index.add(i);
            }
        }
        System.out.println("index length=" + index.size());
        return index;
    }

    /**
     * Eigenvalues of a symmetric 2 by 2 matrix from its trace x and determinant y, as (x plus or
     * minus sqrt(x*x - 4y)) / 2, larger first. For [[4, 1], [1, 3]], x is 7, y is 11 and the
     * values are about 4.618 and 2.382. Returns null for any other size.
     */
    private float[] getEigenValues(float[][] a) {
        //--using assumption the given float array is symmetric
        //--assume only for a 2x2 multiplicity matrix
        if (a.length != 2 || a[0].length != 2) {
            return null;
        }
        float[] eigenvalues = new float[2];
        float x = a[0][0] + a[1][1];
        float y = (a[0][0] * a[1][1]) - (a[0][1] * a[1][0]);
        eigenvalues[0] = (float) (x + Math.sqrt((x * x) - 4 * y)) / 2;
        eigenvalues[1] = (float) (x - Math.sqrt((x * x) - 4 * y)) / 2;
        return eigenvalues;
    }

    /**
     * For each eigenvalue v, builds the vector (1, -(a00 - v) / a01) and stores it as column i.
     * For [[4, 1], [1, 3]] and v 4.618 this gives (1, 0.618). The vectors are not scaled to unit
     * length.
     */
    private float[][] getEigenVectors(float[] eigenvalues, float[][] a) {
        //--assume only for a 2x2 multiplicity matrix
        if (a.length != 2 || a[0].length != 2) {
            return null;
        }
        if (a.length != a[0].length) {
            return null;
        }
        float[][] eigenVectors = new float[a.length][eigenvalues.length];
        float[] b = new float[a.length];
        for (int j = 0; j < a.length; j++) {
            b[j] = a[j][j];
        }
        for (int i = 0; i < eigenvalues.length; i++) {
            for (int j = 0; j < a.length; j++) {
                // The diagonal is shifted by the eigenvalue in place and restored from b after
                // each vector, so the caller's matrix is unchanged on return.
                a[j][j] = a[j][j] - eigenvalues[i];
            }
            eigenVectors[0][i] = 1;
            eigenVectors[1][i] = -a[0][0] / a[0][1];
            for (int j = 0; j < a.length; j++) {
                a[j][j] = b[j];
            }
        }
        return eigenVectors;
    }

    /**
     * Plain matrix product of a (n by m) and b (m by k). Returns null when either argument is null
     * or the inner sizes differ.
     */
    private float[][] multiply(float[][] a, float[][] b) {
        // -input checking
        if (a == null || b == null) {
            return null;
        }
        if (a[0].length != b.length) {
            return null;
        }
        float[][] prod = new float[a.length][b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b[0].length; j++) {
                prod[i][j] = 0;
                for (int z = 0; z < a[0].length; z++) {
                    prod[i][j] = prod[i][j] + a[i][z] * b[z][j];
                }
            }
        }
        return prod;
    }

    
    /**
     * Runs one whole job: reset state, measure the extents and AOIs, normalise or apply saved
     * gains, then mosaic the _go.tif files. flushdata comes first so the overlap box and extents
     * from a previous run do not leak in. The window keeps one job at a time by disabling its
     * buttons; the frame's own lock is not taken, since the event thread needs it meanwhile.
     */
    private void mosaicProcess(Vector piVec, String outMosaicFile, boolean dayMosaic, float cloudval, float backgroundVal) {
        flushdata();

        System.out.println("Mosaic in progress....");
        // The argument replaces the value flushdata just cleared.
        cloudVal = cloudval;
        System.out.println("DayMosaic...." + dayMosaic + " " + (cloudVal) + " background=" + (backgroundVal));
        Vector dayVec = new Vector();
        if (dayMosaic) {
            GeneralClass g = new GeneralClass();

            dayVec = g.createDayVec(piVec);

        }

        if (norChk) {
            // Both balancing paths need the extents and .aoi files, so they are set up before
            // either path runs.
            setOutputExtremes(piVec);
            if (norRad) {
                // piVec is replaced by the list of _go.tif paths, so the mosaic below is built
                // from the corrected copies; null means a copy failed.
                piVec = normalizeNew(piVec, cloudVal, backgroundVal, dateWiseFlag);
                if(piVec==null){JOptionPane.showMessageDialog(this, "Mosaic cannot be created, corresponding 'go.tif' not exists");}
            } else if(docNorRad){
                // Clearing gain and offset makes applyGainOffsetToAll start from empty arrays and
                // take every value from GainOffset.doc.
                gain=null;
                offset=null;
                piVec = applyGainOffsetToAll (piVec);
                if(piVec==null){JOptionPane.showMessageDialog(this, "Mosaic cannot be created, corresponding 'go.tif' not exists");}
            }

        }
        GeneralClass gc = new GeneralClass();
        //open new mosaicFrame for normalized images

        if (mosChk && piVec != null) {
            // A hidden MosaicFrame does the mosaicking. Its piVec is filled with one ProductInfo
            // per path, in list order.
            MosaicFrame mos = new MosaicFrame();
            mos.setVisible(false);
            mos.piVec = new Vector();

            for (int i = 0; i < piVec.size(); i++) {
                ProductInfo pi_temp = gc.createPI(piVec.elementAt(i) + "");
                mos.piVec.add(pi_temp);
            }
            // The mosaic path is the directory argument followed by the name field's text, so the
            // directory must end with a separator. Cloud and background are parsed again from the
            // text fields, and the day flag comes from dayFlag rather than from the arguments.
            mos.mosaicProcess(mos.piVec, outMosaicFile + MosFileNameTxt.getText(), dayFlag, Float.parseFloat(cloudTxt), Float.parseFloat(bkgroundTxt));
        }

    }

    
    /**
     * Loads infile and refFileForAOI as ProductInfo, copies each header's bytesP into its tf
     * reader, and passes both to the ProductInfo overload. A failed read shows a message, but the
     * call still goes ahead.
     */
    private void aoiBasedSubset(String infile, String outfile, String refFileForAOI, int startx, int starty, int width, int height) {
        ProductInfo pi = new ProductInfo();
        try {
            pi.flushData();
            if (pi.readTiff(infile)) {
                pi.tf.bytesP = pi.bytesP;
                pi.printProdInfo();
            } else {
                JOptionPane.showMessageDialog(null, "Not a Tiff File" + infile);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Exception Not a Tiff File" + infile);
        }
        //refFileForAOI
        ProductInfo piRef = new ProductInfo();
        try {
            piRef.flushData();
            if (piRef.readTiff(refFileForAOI)) {
                piRef.tf.bytesP = piRef.bytesP;
                piRef.printProdInfo();
            } else {
                JOptionPane.showMessageDialog(null, "Not a Tiff File" + refFileForAOI);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Exception Not a Tiff File" + refFileForAOI);
        }
        aoiBasedSubset(pi, outfile, piRef, startx, starty, width, height);

    }

    /**
     * Copies the window (startx, starty, width by height) of pi into a 16-bit TIFF and zeroes
     * pixels outside the reference image's active area. refPi's .aoi file is created with trim 0
     * if it is missing. Each .aoi line gives a start X, a Y and an end X in map metres. These are
     * converted to latitude and longitude with refPi's projection and then to pi's columns.
     */
    public void aoiBasedSubset(ProductInfo pi, String outfile, ProductInfo refPi, int startx, int starty, int width, int height) {
        if (pi != null) {
            try {
                // The .aoi path is refPi's image path with its last four characters replaced.
                String aoiFile = refPi.imgFile.substring(0, refPi.imgFile.length() - 4) + ".aoi";
                File aoif = new File(aoiFile);
                if (!aoif.exists()) {
                    ActiveArea a = new ActiveArea();
                    a.activeAreaCalc(refPi.imgFile, 0);

                }

                // Map coordinates of the window's top-left pixel, used both to align the .aoi file
                // and as the output's origin.
                double[] ulVal = pi.tf.pR.getScnMtrs(startx, starty);
                System.out.println("ulval new=" + ulVal[0] + " " + ulVal[1]);
                BufferedReader aoi = new BufferedReader(new FileReader(aoiFile));
                System.out.println("ulVal=" + refPi.ulVal[1] + " " + refPi.res);
                // Skips the .aoi lines above the window: with refPi's top at 5000, the window top
                // at 4000 and res 10, 100 lines are skipped.
                int skipAOILines_1 = (int) (((refPi.ulVal[1] - ulVal[1])) / refPi.res + 0.5);
                System.out.println("Skip line=" + skipAOILines_1);
                for (int m1 = 0; m1 < skipAOILines_1; m1++) {
                    aoi.readLine();
                }
                System.gc();
                TiffCreation tC = new TiffCreation();

                tC.initTiff(outfile, width, height, pi.bands, 1);
                short[][][] data_s = null;

                int noOfLines = 200;
                // Number of .aoi lines per output line. At pi res 20 and refPi res 10 it is 2, so
                // two .aoi lines are consumed per image line. At 5 and 10 it is 0.5, so a new .aoi
                // line is read every second image line.
                float repeatLine = (float) (pi.res / refPi.res);
                float cnt = 0;

                String temp_1 = aoi.readLine();
                for (int i = 0; i < height; i = i + noOfLines) {                                    // scanwise
                    // The last block is cut to the lines that remain.
                    if (i + noOfLines > height) {
                        noOfLines = height - i;
                    }
                    if (noOfLines <= 0) {
                        break;
                    }
                    // Reads the window's block as shorts, starting at column startx and line
                    // starty + i.
                    data_s = pi.tf.getFullResShortValues(width, noOfLines, startx, i + starty, pi.imgFile, 0, (int) pi.maxgray);

                    int k = 0;
                    while (k < noOfLines) {
                        StringTokenizer st = new StringTokenizer(temp_1, " ");
                        double startMtrx = Double.parseDouble(st.nextToken());
                        double startMtry = Double.parseDouble(st.nextToken());
                        double endMtrx = Double.parseDouble(st.nextToken());
                        double[] val = refPi.tf.pR.getMtrsToLatLgt(startMtrx, startMtry);
                        double[] outputdata = pi.tf.pR.getImageCoordinates(val[0], val[1], false);
                        // sx and ex are the active span in window columns; everything before sx,
                        // and from ex onward, is zeroed.
                        int sx = (int) (outputdata[0] - startx + 0.5);
                        val = refPi.tf.pR.getMtrsToLatLgt(endMtrx, startMtry);
                        outputdata = pi.tf.pR.getImageCoordinates(val[0], val[1], false);
                        int ex = (int) (outputdata[0] - startx + 0.5);

                        for (int l = 0; l < sx; l++) {
                            for (int j = 0; j < pi.bands; j++) {
                                data_s[j][k][l] = 0;

                            }
                        }
                        for (int l = ex; l < width; l++) {
                            for (int j = 0; j < pi.bands; j++) {
                                data_s[j][k][l] = 0;

                            }
                        }
                        // Moves on to the AOI line of the next output line.
                        cnt = cnt + repeatLine;
                        // Fractional rates carry over: at 1.5, the first line reads one .aoi line
                        // and keeps 0.5, and the next line reads two.
                        if (repeatLine > 0 && repeatLine <= 1) {
                            if (cnt >= 1.0) {
                                cnt = cnt - 1;
                                temp_1 = aoi.readLine();
                            }
                        } else if (repeatLine > 1 && cnt > 1) {
                            for (int m = 0; m < (int) cnt; m++) {
                                temp_1 = aoi.readLine();
                            }
                            cnt = cnt - (int) cnt;
                        }
                        k++;
                    }

                    for (int j = 0; j < pi.bands; j++) {
                        tC.writeData(data_s, i, noOfLines, 0, width, j);
                    }
                    System.out.println("i=" + i + " " + height);


                }
                aoi.close();

                double resy = pi.res;
                if (pi.resy != 0) {
                    resy = pi.resy;
                }
                // Georeferenced at the window's own origin rather than the input's.
                if (pi.projection.contains("Geo")) {
                    tC.createTiff_Geog(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, ulVal[0], ulVal[1]);
                } else if (pi.projection.contains("UTM")) {
                    tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, ulVal[0], ulVal[1], pi.zone, pi.hSphere.charAt(0));
                } else {
                    tC.createTiff(pi.projection, pi.ellipsoid, pi.Datum, pi.res, resy, ulVal[0], ulVal[1], pi.stdPar1, pi.stdPar2, pi.meridian, pi.orgPar, pi.falseEast, pi.falseNorth);
                }
                tC = null;
                System.gc();
            } catch (Exception e) {
                // Any failure is only printed; a partly written output file may remain.
                System.out.println("Exception =" + e);
                System.gc();
            }
        }

    }

    /**
     * Records each input's X and Y extent in list order, makes sure an .aoi file exists beside
     * each one, and grows the union box over all of them. It then sets the mosaic size from the
     * first image's resolution. pi1 is left on the first image and pi2 on the last.
     */
    private void setOutputExtremes(Vector piVec) {
        imageXMinMax = new double[piVec.size()][2];
        imageYMinMax = new double[piVec.size()][2];
        aoiFile = new String[piVec.size()];
        ActiveArea a = new ActiveArea();
        GeneralClass g = new GeneralClass();
        pi1 = g.createPI((String) piVec.elementAt(0));
        imageXMinMax[0] = u.getMinMax(pi1.scnMtrX);
        imageYMinMax[0] = u.getMinMax(pi1.scnMtrY);
        aoiFile[0] = pi1.imgFile.substring(0, pi1.imgFile.length() - 4) + ".aoi";
        File f = new File(aoiFile[0]);
        if (!f.exists()) {
            // The first image's .aoi is made from its path and the others from their loaded
            // ProductInfo; both calls use aoiTrimValue.
            a.activeAreaCalc(pi1.imgFile, aoiTrimValue);
        }
        outputULX = imageXMinMax[0][0];
        outputLRX = imageXMinMax[0][1];
        outputULY = imageYMinMax[0][1];
        outputLRY = imageYMinMax[0][0];
        for (int i = 1; i < piVec.size(); i++) {
            pi2 = g.createPI((String) piVec.elementAt(i));
            imageXMinMax[i] = u.getMinMax(pi2.scnMtrX);   // get the x and y scene Min/Max information
            imageYMinMax[i] = u.getMinMax(pi2.scnMtrY);
            aoiFile[i] = pi2.imgFile.substring(0, pi2.imgFile.length() - 4) + ".aoi";
            f = new File(aoiFile[i]);
            if (!f.exists()) {
                a.activeAreaCalc(pi2, aoiTrimValue);
            }
            // The union keeps the smallest left and bottom edges and the largest right and top
            // edges.
            if (outputULX > imageXMinMax[i][0]) {
                outputULX = imageXMinMax[i][0];
            }
            if (outputLRX < imageXMinMax[i][1]) {
                outputLRX = imageXMinMax[i][1];
            }
            if (outputLRY > imageYMinMax[i][0]) {
                outputLRY = imageYMinMax[i][0];
            }
            if (outputULY < imageYMinMax[i][1]) {
                outputULY = imageYMinMax[i][1];
            }
        }
        System.out.println("output extremes in meteres" + outputULX + " " + outputULY + " " + outputLRX + " " + outputLRY);


        // Width and height in pixels, rounded: an extent from 300000 to 330000 at res 10 gives
        // 3000.
        mosWidth = (int) ((outputLRX - outputULX) / pi1.res + 0.5);
        mosHeight = (int) ((outputULY - outputLRY) / pi1.res + 0.5);
        System.out.println("mosWidth Height =" + mosWidth + " " + mosHeight);
    }

    /**
     * Orders overlaps by pixel area, smallest first, by swapping in place; it changes and returns
     * the same Vector. Areas 50, 20, 30 become 20, 30, 50 after two swaps.
     */
    private Vector sortOverlaps(Vector overlapvec) {
        overlapStruct Struct_lc;
        overlapStruct Struct_tc;
        for (int i = 0; i < overlapvec.size() - 1; i++) {
            for (int j = i; j < overlapvec.size(); j++) {
                Struct_lc = (overlapStruct) overlapvec.get(i);
                Struct_tc = (overlapStruct) overlapvec.get(j);
                if ((Struct_lc.overlapWidth * Struct_lc.overlapHeight) > (Struct_tc.overlapWidth * Struct_tc.overlapHeight)) {
                    // The swap removes and reinserts at i and then at j. The size never changes,
                    // so both indexes stay valid.
                    overlapvec.removeElementAt(i);
                    overlapvec.add(i, Struct_tc);
                    overlapvec.removeElementAt(j);
                    overlapvec.add(j, Struct_lc);
                }
            }
        }
        return overlapvec;
    }

    
    /**
     * Builds and shows the window on the event dispatch thread.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MosaicNorFrame().setVisible(true);
            }
        });
    }
}
