/*
 * Appends timestamped status lines to daily log files in a Log folder under the current working
 * directory. All three methods follow the same steps: resolve the working directory, create Log if
 * absent, build a file name from today's date and a fixed suffix, create the file if needed, then
 * append one line and close. They differ only in that suffix, which keeps general, broadcast and
 * trade websocket entries in separate files. Any exception is swallowed, so callers never see a
 * failure.
 */
package ZALVAZA;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class Errorlog {
	
	//Writing into log file
	public void WriteIntoLog(String f_strstatus,String f_filename,String f_message)
    {
        try
        {
            // An empty path resolved to absolute gives the process working directory, so the log
            // location depends on where the JVM was started.
            Path currentRelativePath = Paths.get("");
            String s = currentRelativePath.toAbsolutePath().toString();
            File theDir = new File(s+"/Log");
            // if the directory does not exist, create it
            if (!theDir.exists()) {
               theDir.mkdirs();
            }
            // The pattern gives the day, the full month name in the default locale, a four-digit
            // year and a trailing space, so a new file begins each calendar day.
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MMMM-yyyy ");
            LocalDateTime now = LocalDateTime.now();
            String l_strfilename = dtf.format(now)+"OpenApiLibrary(Java)"+".Log";
            File l_objfile = new File(s+"/Log/"+l_strfilename);
            if (! l_objfile.exists()){
              l_objfile.createNewFile();
            }
            // The true flag opens the file in append mode, which keeps earlier entries from the
            // same day.
            FileWriter myWriter = new FileWriter(s+"/Log/"+l_strfilename,true);
            Date date = new Date();
            // The timestamp adds hours, minutes and seconds in 24-hour form to the date.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
            String strDate = formatter.format(date);
            // Fields are joined by runs of spaces, not tabs, and each call writes exactly one
            // newline-terminated line.
            myWriter.append(strDate + "         " + f_strstatus + "           " + f_filename + "          " + f_message +"\n");
            myWriter.close();
        } catch (Exception e) {

        }
    }

	//Logs Broadcast Data
	public void WriteIntoLogBroadcast(String f_strstatus,String f_filename,String f_message)
    {
        try
        {
            Path currentRelativePath = Paths.get("");
            String s = currentRelativePath.toAbsolutePath().toString();
            File theDir = new File(s+"/Log");
            // if the directory does not exist, create it
            if (!theDir.exists()) {
               theDir.mkdirs();
            }
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MMMM-yyyy ");
            LocalDateTime now = LocalDateTime.now();
            // Same steps as WriteIntoLog; only the file suffix differs.
            String l_strfilename = dtf.format(now)+"OpenApiLibraryBroadcast(Java)"+".Log";
            File l_objfile = new File(s+"/Log/"+l_strfilename);
            if (! l_objfile.exists()){
              l_objfile.createNewFile();
            }
            FileWriter myWriter = new FileWriter(s + "/Log/" + l_strfilename,true);
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
            String strDate = formatter.format(date);
            myWriter.append(strDate + "         " + f_strstatus + "           " + f_filename + "          " + f_message +"\n");
            myWriter.close();
        } catch (Exception e) {

        }
    }

	public void WriteIntoLogTradeWebsocket(String f_strstatus,String f_filename,String f_message)
    {
        try
        {
            Path currentRelativePath = Paths.get("");
            String s = currentRelativePath.toAbsolutePath().toString();
            File theDir = new File(s+"/Log");
            // if the directory does not exist, create it
            if (!theDir.exists()) {
               theDir.mkdirs();
            }
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MMMM-yyyy ");
            LocalDateTime now = LocalDateTime.now();
            // This suffix keeps trade websocket entries apart from the other two logs for the same
            // day.
            String l_strfilename = dtf.format(now)+"OpenApiLibraryTradeWebsocket(Java)"+".Log";
            File l_objfile = new File(s+"/Log/"+l_strfilename);
            if (! l_objfile.exists()){
              l_objfile.createNewFile();
            }
            FileWriter myWriter = new FileWriter(s + "/Log/" + l_strfilename,true);
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
            String strDate = formatter.format(date);
            myWriter.append(strDate + "         " + f_strstatus + "           " + f_filename + "          " + f_message +"\n");
            myWriter.close();
        } catch (Exception e) {

        }
    }

}
