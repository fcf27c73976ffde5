/*
 * Holds the four counts of a binary classification outcome at one threshold and derives rates from
 * them. Each rate returns 0.0 instead of dividing by zero. Accuracy divides by N, which is set
 * apart from the counts, while kappa divides by the sum of the four counts.
 */
package COM.garveren.HGUI;

class ConfusionMatrix {
	public int N;

	public double threshold=0.0;

	public double TN=0.0;
	public double FP=0.0;
	public double FN=0.0;
	public double TP=0.0;

	public void clear() {
		this.N=0;

		this.threshold=0.0;

		this.TN=0.0;
		this.FP=0.0;
		this.FN=0.0;
		this.TP=0.0;
	}

	public double specificity() {
		if (this.TN+this.FP == 0.0) return 0.0;
		return this.TN/(this.TN+this.FP);
	}

	public double sensitivity() {
		if (this.TP+this.FN == 0.0) return 0.0;
		return this.TP/(this.TP+this.FN);
	}

	public double accuracy() {
		if (this.N == 0) return 0.0;
		return (this.TN+this.TP)/(double) this.N;
	}

	/**
	 * Cohen's kappa: the agreement of TP+TN beyond the agreement expected by chance.
	 */
	public double kappa() {
		// Example: TP=40, FN=10, TN=30 and FP=20 give n=100 and chance=(60*50+40*50)/10000=0.5, so
		// kappa=(0.7-0.5)/0.5=0.4.
		double n = this.TP+this.FN+this.TN+this.FP;
		if (n == 0.0) return 0.0;
		double chance = ((this.TP+this.FP)*(this.TP+this.FN)+(this.FN+this.TN)*(this.FP+this.TN))/(n*n);
		// Chance agreement of exactly 1 would make the denominator zero.
		if (chance == 1.0) return 0.0;
		return ((this.TP+this.TN)/n-chance)/(1.0-chance);
	}

	public double precision() {
		if (this.TP+this.FP == 0.0) return 0.0;
		return this.TP/(this.TP+this.FP);
	}

	public String toString() {
		String s=new String();

		s="CM :";
		s+=" t "+this.threshold;
		s+=" TP "+this.TP;
		s+=" FN "+this.FN;
		s+=" TN "+this.TN;
		s+=" FP "+this.FP;
		s+=" se "+this.sensitivity();
		s+=" sp "+this.specificity();

		return s;
	}
}
