package COM.garveren.PSR;

import COM.garveren.Debug.d;
import COM.garveren.HGUI.Platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * Wraps one Windows psr.exe recording session: constructing it starts recording into a temporary
 * zip, and endRecording stops it and returns that file.
 */
public class ProblemsStepRecorder {

    /**
     * Built from the windir environment variable; checkPlatform verifies the resulting tool paths
     * before any command runs.
     */
    private static final String winSystem32 = System.getenv("windir") + File.separator + "system32" + File.separator;
    private static final File psrExe = new File(winSystem32+"psr.exe");
    private static final File tasklistExe = new File(winSystem32 + "tasklist.exe");
    private static final File taskkillExe = new File(winSystem32 + "taskkill.exe");

    private final int PID;
    private final File file;

    public ProblemsStepRecorder(String temporaryDirectory) throws PSRError {
        checkPlatform();

        // Processes are found by image name, so any psr.exe already running is force-killed first;
        // if one is still listed afterwards, construction fails.
        if (getRunningPid() != -1) {
            killAll();
            if(getRunningPid()!=-1) throw new PSRError("psr.exe process already running and cannot be killed");
        }

        try {
            if(temporaryDirectory==null) {
                file = File.createTempFile("huginpsr", ".zip");
            }else {
                file = File.createTempFile("huginpsr", ".zip", new File(temporaryDirectory));
            }
        } catch (Exception e) {
            throw new PSRError(e);
        }
        // The zip is deleted when the JVM exits, so callers must copy it if they need it longer.
        file.deleteOnExit();

        d.log("Dispatching psr.exe");
        // The output path is quoted so a temporary directory containing spaces stays a single
        // argument.
        execute(psrExe + " /sc 1 /gui 0 /start /output \"" + file.getAbsolutePath() + "\"");

        // Captured right after start; this is the value endRecording compares against.
        PID=getRunningPid();
    }

    /** Ends the recording and writes the steps into a zip file, then the recording stops.
     *
     * @return the zip file with the recording steps.
     * @throws PSRError if something bad happened, or the psr.exe process is gone or not ours.
     */
    public File endRecording() throws PSRError {
        int runningPid = getRunningPid();
        if (runningPid == -1) throw new PSRError("psr.exe process is gone!");
        // A psr.exe whose PID differs from the one captured at construction is rejected.
        if (runningPid != PID) throw new PSRError("psr.exe process not ours!");

        execute(psrExe + " /STOP");

        // Polls once per second and checks the output only after our PID has left the task list.
        while( getRunningPid()==PID ) {
            d.log("waiting for psr.exe to finish...");
            try { Thread.sleep(1000L); } catch (Exception e) { throw new PSRError(e); } //taking a nap
        }

        // createTempFile already created the file, so only a non-zero length shows that something
        // was written.
        if(file.length()==0L) throw new PSRError("no output produced");

        return file;
    }

    /**
     * Only checks the platform and binaries and logs the reason when false; nothing is started.
     */
    public static boolean available() {
        try {
            checkPlatform();
            return true;
        } catch (PSRError e) {
            d.log(e);
            return false;
        }
    }

    private static void checkPlatform() throws PSRError {
        if (!Platform.windows) throw new PSRError("ProblemsStepRecorder only available on windows");
        if (!psrExe.isFile())  throw new PSRError("binary not found: " + psrExe);
        if (!tasklistExe.isFile()) throw new PSRError("binary not found: " + tasklistExe);
        if (!taskkillExe.isFile()) throw new PSRError("binary not found: " + taskkillExe);
    }

    private static void killAll() throws ExecutionError {
        execute(taskkillExe + " /F " + "/IM psr.exe");
    }

    /**
     *
     * @return the PID, or -1 if the process dont exists.
     * @throws PSRError if the task list cannot be read or parsed.
     */
    private static int getRunningPid() throws PSRError {
        //tasklist /FO CSV
        ExecutionResult result = execute(tasklistExe + " /FO CSV");
        // Any read or parse failure becomes a PSRError instead of -1.
        try {
            String line;
            while ((line = result.output.readLine()) != null) {
                String[] kv = line.toLowerCase().split(",", 3);
                assert kv.length == 3;
                if( kv[0].equals("\"psr.exe\"")) return Integer.valueOf(Integer.parseInt(kv[1].replaceAll("\"", "")));
            }
            return -1;
        } catch (Exception e) {
            throw new PSRError(e);
        }
    }

    /**
     * Stdout is read to the end before waitFor, so the child cannot stall on a full output pipe.
     */
    private static ExecutionResult execute(String command) throws ExecutionError {
        try {
            StringBuilder sb = new StringBuilder();
            Process p = Runtime.getRuntime().exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            int x;
            while ((x = br.read()) != -1) {
                sb.append((char) x);
            }
            br.close();
             return new ExecutionResult(sb.toString(), p.waitFor());
        } catch (Exception e) {
            d.log(e);
            throw new ExecutionError(command, e);
        }
    }

    private static class ExecutionResult {

        public BufferedReader output = null;
        public int exitStatus = -1;

        public ExecutionResult(String output, int exitStatus) {
            // Null output becomes an empty reader, whose first readLine returns null.
            this.output = new BufferedReader(new StringReader(output != null ? output : ""));
            this.exitStatus = exitStatus;
        }
    }

    public static class PSRError extends Exception {

        public PSRError(String messsage) {
            super(messsage);
        }

        public PSRError(Throwable cause) {
            super(cause);
        }

        public PSRError(String messsage, Throwable cause) {
            super(messsage, cause);
        }
    }

    /**
     * The message is the command line that failed.
     */
    public static class ExecutionError extends PSRError {
        public ExecutionError(String command, Throwable cause) {
            super(command, cause);
        }
    }
}
