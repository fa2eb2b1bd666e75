package report;

/** A reporter that sends one report now and says whether it was delivered. */
public interface ReportSender extends Reporter {

    boolean send(String report);
}
