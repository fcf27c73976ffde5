package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * ROC computations for the model scoring page of the classification wizard, from the beliefs in a
 * class state that ModelScoring computed for the cases.
 */
public class ROC {

	public ROC() {
	}

	/**
	 * Fills cms with the confusion matrices for the cut-off points 0, 1/(n-1), ..., 1, where n is
	 * cutoffPoints: a case counts as positive when its belief in the state is above the cut-off.
	 */
	public void computeCMs(ModelScoring score, ConfusionMatrix[] cms, int cutoffPoints, int state)
			throws ExceptionGarveren {
		for (int i = 0; i < cutoffPoints; i++)
			cms[i] = score.crossValidation((double) i / (cutoffPoints - 1), state);
	}

	/**
	 * The area under the ROC curve: the chance that a case of the state gets a higher belief in it
	 * than a case of another state, ties counting one half. 0 when either kind of case is missing.
	 */
	public double computeAUC(ModelScoring score, int state) {
		double pairs = 0, wins = 0;
		for (int i = 0; i < score.probabilityH.length; i++) {
			if (score.trueClass[i] != state)
				continue;
			for (int j = 0; j < score.probabilityH.length; j++) {
				if (score.trueClass[j] == state)
					continue;
				pairs++;
				if (score.probabilityH[i] > score.probabilityH[j])
					wins++;
				else if (score.probabilityH[i] == score.probabilityH[j])
					wins += 0.5;
			}
		}
		return pairs == 0 ? 0.0 : wins / pairs;
	}
}
