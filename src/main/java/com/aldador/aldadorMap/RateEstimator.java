/*
 * update(false) sets ratio = value/(value-level), or 0 when that gap is not positive. update(true)
 * inverts it: value 10 and level 6 give ratio 2.5, which gives level 6 back.
 */
package com.aldador.aldadorMap;

class RateEstimator {
    double value;
    double level;
    double ratio;
    double diff;

	public void update(boolean value) {
		if (value == true) {
			if (ratio <= 0)
				level = 0;
			else
				level = this.value - this.value / ratio;
		} else {
			if (this.value-level>0)
				ratio = this.value / (this.value-level);
			else
				ratio=0;
		}
	}

}
