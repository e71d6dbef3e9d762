/*
 * Runs a send job on a SwingWorker background thread. The start button is disabled while
 * Sender.send works with the given options, directory and text area, and it is enabled again when
 * the worker finishes.
 */
package ua.gov.lanrizo.kpp.cbsender;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public class WorkerSender extends SwingWorker<Void, Integer> {

    MainOptions options;
    String wDir;
    JTextArea jTextArea1;
    JButton sendStart;

    public WorkerSender(MainOptions options, String wDir, JTextArea jTextArea1, JButton sendStart) {
        this.options = options;
        this.wDir = wDir;
        this.jTextArea1 = jTextArea1;
        this.sendStart = sendStart;
    }

    @Override
    protected Void doInBackground() {
        // Disabling the button first stops a second run from being started during the send.
        sendStart.setEnabled(false);
        new Sender().send(options, wDir, jTextArea1);
        return null;
    }

    @Override
    protected void process(List<Integer> chunks) {
        int i = chunks.get(chunks.size()-1);
    }

    @Override
    protected void done() {
        // SwingWorker calls done() on the event thread after doInBackground ends, even if the send
        // threw, so the button always comes back.
        sendStart.setEnabled(true);
        System.out.println("ua.gov.lanrizo.kpp.cbsender.WorkerSender.done()");
    }
}
