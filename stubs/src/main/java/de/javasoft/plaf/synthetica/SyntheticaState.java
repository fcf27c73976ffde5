/*
 * Stand-in for de.javasoft.plaf.synthetica.SyntheticaState of the Synthetica look-and-feel library
 * (not served anywhere): the state of a component being painted, made from Synth state bits.
 */
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.synth.SynthConstants;

public class SyntheticaState {

  public enum State {
    ENABLED(SynthConstants.ENABLED), HOVER(SynthConstants.MOUSE_OVER), PRESSED(SynthConstants.PRESSED),
    DISABLED(SynthConstants.DISABLED), FOCUSED(SynthConstants.FOCUSED), SELECTED(SynthConstants.SELECTED),
    DEFAULT(SynthConstants.DEFAULT);

    private final int bit;

    State(int bit) {
      this.bit = bit;
    }
  }

  private final int state;

  /** @param synthState the SynthConstants bits of the component state */
  public SyntheticaState(int synthState) {
    state = synthState;
  }

  public boolean isSet(State s) {
    return (state & s.bit) != 0;
  }
}
