package com.belrerel.wendys.utility;

/**
 * Utility for computing delivery charge.
 * The charge is either a percentage of the total (e.g. "2%") or a fixed amount prefixed with "P".
 *
 */
public class DeliveryChargeUtil {

	/**
	 * A "%" anywhere wins over a "P" prefix; other strings give 0. Example: total 500 with "2 %"
	 * gives 10.0, "P 50" gives 50.0. Malformed numbers throw.
	 */
	public static final double compute(double totalAmount, String chargeString) {
		double delivery_charge = 0.0;

		if (StringHelper.isNotEmpty(chargeString)) {
			if (chargeString.contains("%")) {
				double percent = Double.parseDouble(chargeString.replace(" ", "").replace("%", "")) / 100;
				delivery_charge = totalAmount * percent;
			} else if (chargeString.startsWith("P")) {
				delivery_charge = Double.parseDouble(chargeString.replace(" ", "").replace("P", ""));
			}
		}
		return delivery_charge;
	}
}
