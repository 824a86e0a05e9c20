/*
 * Loads time ranges from a text file made of blocks: one line that is skipped, a timecode line
 * holding a start and an end time as HH:mm:ss, then description lines up to a blank line. Valid
 * ranges are kept in file order. Callers walk them with first and next, which set the public
 * current field, or ask timeUntilChange for the distance to the nearest boundary, which also moves
 * current. load must run before the other methods, and after clear the list is gone until load
 * runs again.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class TimeRangeList {
    // allow access to current range during iteration
    public TimeRange current = null;

    private Vector<TimeRange> _entries = null;
    private int _index = -1;

    /**
     * Returns null only when the file ends before one of the first three lines of a block, so a
     * partly written last block is dropped. Otherwise it returns a range, with start -1 if the
     * timecode failed to parse.
     */
    private TimeRange readEntry(final BufferedReader br) throws IOException {
        TimeRange ret, range = null;

        long timeStart = 0;
        long timeEnd = 0;

        String line;
        boolean parseError = false;
        // Parsing in UTC makes each time the milliseconds since midnight, so 00:01:30 gives 90000.
        final DateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        String desc = "";

        for (int i=0; i<3; i++) {
            line = br.readLine();
            if (line == null) {
                return range;
            }

            switch (i) {
            case 1:
                // parse timecode
                try {
                    // Splitting on space, comma, '-' and '>' turns "00:00:05 -> 00:00:09" into the
                    // two time tokens. The first token is the start, the first later token with a
                    // colon is the end, and timeEnd stays 0 if there is none.
                    final StringTokenizer st = new StringTokenizer(line, " ,->");
                    timeStart = df.parse(st.nextToken()).getTime();

                    while (st.hasMoreTokens()) {
                        line = st.nextToken();
                        if (line.contains(":")) {
                            timeEnd = df.parse(line).getTime();
                            break;
                        }
                    }
                } catch (ParseException e) {
                    // A bad timecode only marks this block invalid; reading goes on so the next
                    // block still lines up.
                    parseError = true;
                    ExceptionLogger.logException(e);
                } catch (NoSuchElementException e) {
                    parseError = true;
                    ExceptionLogger.logException(e);
                } catch (NullPointerException e) {
                    parseError = true;
                    ExceptionLogger.logException(e);
                }
                break;
            case 2:
                // parse description
                while (line != null && line.length() != 0) {
                    // Each description line is joined with a leading space. The loop also consumes
                    // the blank separator line.
                    desc += " " + line;
                    line = br.readLine();
                }
                break;
            }
        }

        if (parseError) {
            // The start of -1 is what isValid rejects.
            ret = new TimeRange("", -1, -1, 0);
        } else {
            ret = new TimeRange(desc, timeStart, timeEnd, 0);
        }
        return ret;
    }

    private boolean isValid(final TimeRange range) {
        return range.getStartTime() != -1;
    }

    /**
     * @return true if the file was read without errors and contains at least one valid range
     */
    public boolean load(final String rangeFileName) {
        BufferedReader br = null;
        boolean error = false;

        // Each load starts a fresh list, so ranges from an earlier load are discarded.
        _entries = new Vector<>();

        try {
            br = new BufferedReader(new FileReader(rangeFileName), 1024);
            while (true) {
                final TimeRange item = readEntry(br);
                if (item == null) {
                    break;
                }
                if (isValid(item)) {
                    _entries.add(item);
                }
            }
        } catch (IOException e) {
            error = true;
            ExceptionLogger.logException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    error = true;
                    ExceptionLogger.logException(e);
                }
            }
        }

        // Returns false on an I/O error or when no valid range was read; ranges read before an
        // error stay in the list.
        return !(error || _entries.isEmpty());
    }

    // reset user iteration to first item
    public void first() {
        _index = 0;
        current = _entries.get(_index);
    }

    // iterate between time ranges
    public boolean next() {
        // Past the end, _index still grows but current keeps the last range.
        boolean HasNext = false;
        _index++;
        if (_index < _entries.size()) {
            current = _entries.get(_index);
            HasNext = true;
        }
        return HasNext;
    }

    /**
     * Returns the positive time left until the end of the range that holds the position, or the
     * negative distance to the next start when the position lies in a gap. It returns 0 after the
     * last range. For ranges 1000-3000 and 5000-6000, position 2000 gives 1000, position 4000
     * gives -1000 and position 7000 gives 0. _index and current are left on the last range
     * examined.
     */
    public long timeUntilChange(final long curTimePos) {
        long ret = 0;
        long prevEnd = 0;

        for (int i=0; i<_entries.size(); i++) {
            _index = i;
            current = _entries.get(i);

            if (curTimePos >= current.getStartTime() && curTimePos < current.getEndTime()) {
                ret = current.getEndTime()-curTimePos;
                break;
            }
            // position lies in the gap before this range
            if (curTimePos >= prevEnd && curTimePos < current.getStartTime()) {
                ret = curTimePos-current.getStartTime();
                break;
            }
            prevEnd = current.getEndTime();
        }
        return ret;
    }

    // Releases all loaded time ranges
    public void clear() {
        // _entries becomes null, so load must run again before iteration.
        _entries.clear();
        _entries = null;
        current = null;
    }
}
