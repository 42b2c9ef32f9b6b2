/*
 * Holds a day, month and year with an optional time-of-day fraction, and orders dates by year,
 * then month, then day.
 */
package unnamed;

public final class HebrewDate implements Orderable {

	public int day;
	public int month;
	public int year;
	public double timeFraction;

	public HebrewDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.timeFraction = 0d;
	}

	public HebrewDate(double time, int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.timeFraction = time;
	}

	public final String toString() {
		return new StringBuffer().append(day).append("/").append(month).append("/").append(year).toString();
	}

	@Override
	public final int compareTo(Orderable other) {
		// The cast throws ClassCastException for any other Orderable, and timeFraction is ignored,
		// so dates differing only in time compare as 0; 5/7/5784 against 1/8/5784 returns -1 from
		// the month test.
		HebrewDate anotherDate = (HebrewDate)other;
		if(year < anotherDate.year) {
			return -1;
		}else if(year > anotherDate.year) {
			return 1;
		}else {
			if(month < anotherDate.month) {
				return -1;
			}else if(month > anotherDate.month) {
				return 1;
			}else {
				if(day < anotherDate.day) {
					return -1;
				}else if(day > anotherDate.day) {
					return 1;
				}else {
					return 0;
				}
			}
		}
	}
}
