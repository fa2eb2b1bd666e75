package report;

/** Something that takes collected error reports; see {@link ReportSender}. */
public interface Reporter {
}
