package ua.gov.lanrizo.kpp.cbsender;

import com.google.devtools.common.options.OptionsParser;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The start of cbsender. The working directory (out, in and the logs) is the current directory.
 * With -c the files are sent in the console; otherwise the main window opens, whose start button
 * sends through WorkerSender with the options of the command line and of the --cfg file.
 */
public class CbSender {

    /** Parses the options; a bad option prints the error and exits. */
    static MainOptions parse(String... args) {
        OptionsParser parser = OptionsParser.newOptionsParser(MainOptions.class);
        parser.parseAndExitUponError(args);
        return parser.getOptions(MainOptions.class);
    }

    public static void main(String[] args) {
        MainOptions options = parse(args);
        String wDir = System.getProperty("user.dir");
        if (options.console) {
            new Sender().send(options, wDir, null);
            return;
        }
        // Values of the file that --cfg names, where there is one, replace those of the command line.
        new Config().loadConfig(options);
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("CbSender");
            JTextArea textArea = new JTextArea(25, 90);
            textArea.setEditable(false);
            JButton start = new JButton("Start");
            start.addActionListener(e -> new WorkerSender(options, wDir, textArea, start).execute());
            frame.add(new JScrollPane(textArea), BorderLayout.CENTER);
            frame.add(start, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
