/*
 * Shows a non-modal "Level Settings" window that edits an Options object in place. The constructor
 * places label and text-field pairs at absolute positions offset by the insets, then fills them
 * from options; time and magic duration are shown divided by 10. On Ok, each numeric field is
 * checked by checkInt or checkProb. A failing check records the field in badEdit and throws, so
 * nothing is stored unless every check passes. Cancel, window close and a successful Ok all end in
 * closeDialog. It clears Boulderland.optionsDialog, returns focus to the game window and repaints
 * the north panel. That makes layoutButtons stop showing its dialog-only TEST button.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;

public class OptionsDialog extends Dialog {

  /**
   * The caller's own object, not a copy, so the values stored on Ok are seen by everyone who holds
   * it.
   */
  Options options;
  /**
   * The field that failed the most recent check. It is set before each throw so the catch in
   * action can focus it.
   */
  TextField badEdit;
  Label nameLabel;
  TextField nameEdit;
  Label authorLabel;
  TextField authorEdit;
  Label timeLabel;
  TextField timeEdit;
  Label gemsLabel;
  TextField gemsEdit;
  Label gemValueLabel;
  TextField gemValueEdit;
  Label bonusLabel;
  TextField bonusEdit;
  Label asLabel;
  TextField asEdit;
  Label amaxLabel;
  TextField amaxEdit;
  Label slimeLabel;
  TextField slimeEdit;
  Label magicLabel;
  TextField magicEdit;
  Label bubbleLabel;
  TextField bubbleEdit;
  Button okButton;
  Button cancelButton;

  public OptionsDialog(Frame parent, Options options) {
    // false makes the dialog non-modal, so show returns without waiting for the user.
    super(parent, false);
    this.options = options;
    setLayout(null);
    setVisible(false);
    // Adds the border insets so the 469 by 465 content area fits inside the frame decorations.
    setSize(insets().left + insets().right  + 469,
	    insets().top + insets().bottom + 465);
    {
      nameLabel = new Label("Level name:", Label.RIGHT);
      // Labels start at x 24. Text fields start at 144 for the wide text entries and 288 for
      // numbers. Rows start at y 12 and are 36 apart.
      nameLabel.setBounds(insets().left + 24, insets().top + 12, 108, 24);
      add(nameLabel);
    }
    {
      nameEdit = new TextField();
      nameEdit.setBounds(insets().left + 144, insets().top + 12, 276, 24);
      add(nameEdit);
    }
    {
      authorLabel = new Label("Author:", Label.RIGHT);
      authorLabel.setBounds(insets().left + 24, insets().top + 48, 108, 24);
      add(authorLabel);
    }
    {
      authorEdit = new TextField();
      authorEdit.setBounds(insets().left + 144, insets().top + 48, 276, 24);
      add(authorEdit);
    }
    {
      timeLabel = new Label("Time available (1-999):", Label.RIGHT);
      timeLabel.setBounds(insets().left + 24, insets().top + 84, 252, 24);
      add(timeLabel);
    }
    {
      timeEdit = new TextField();
      timeEdit.setBounds(insets().left + 288, insets().top + 84, 72, 24);
      add(timeEdit);
    }
    {
      gemsLabel = new Label("Gems needed (1-999):", Label.RIGHT);
      gemsLabel.setBounds(insets().left + 24, insets().top + 120, 252, 24);
      add(gemsLabel);
    }
    {
      gemsEdit = new TextField();
      gemsEdit.setBounds(insets().left + 288, insets().top + 120, 72, 24);
      add(gemsEdit);
    }
    {
      gemValueLabel = new Label("Gem value (0-999):", Label.RIGHT);
      gemValueLabel.setBounds(insets().left + 24, insets().top + 156, 252, 24);
      add(gemValueLabel);
    }
    {
      gemValueEdit = new TextField();
      gemValueEdit.setBounds(insets().left + 288, insets().top + 156, 72, 24);
      add(gemValueEdit);
    }
    {
      bonusLabel = new Label("Bonus gem value (0-999):", Label.RIGHT);
      bonusLabel.setBounds(insets().left + 24, insets().top + 192, 252, 24);
      add(bonusLabel);
    }
    {
      bonusEdit = new TextField();
      bonusEdit.setBounds(insets().left + 288, insets().top + 192, 72, 24);
      add(bonusEdit);
    }
    {
      asLabel = new Label("Amoeba speed (0-1):", Label.RIGHT);
      asLabel.setBounds(insets().left + 24, insets().top + 228, 252, 24);
      add(asLabel);
    }
    {
      asEdit = new TextField();
      asEdit.setBounds(insets().left + 288, insets().top + 228, 72, 24);
      add(asEdit);
    }
    {
      amaxLabel = new Label("Amoeba maximal size (0-999):", Label.RIGHT);
      amaxLabel.setBounds(insets().left + 24, insets().top + 264, 252, 24);
      add(amaxLabel);
    }
    {
      amaxEdit = new TextField();
      amaxEdit.setBounds(insets().left + 288, insets().top + 264, 72, 24);
      add(amaxEdit);
    }
    {
      slimeLabel = new Label("Slime permeability (0-1):", Label.RIGHT);
      slimeLabel.setBounds(insets().left + 24, insets().top + 300, 252, 24);
      add(slimeLabel);
    }
    {
      slimeEdit = new TextField();
      slimeEdit.setBounds(insets().left + 288, insets().top + 300, 72, 24);
      add(slimeEdit);
    }
    {
      magicLabel = new Label("Magic wall duration (0-999):", Label.RIGHT);
      magicLabel.setBounds(insets().left + 24, insets().top + 336, 252, 24);
      add(magicLabel);
    }
    {
      magicEdit = new TextField();
      magicEdit.setBounds(insets().left + 288, insets().top + 336, 72, 24);
      add(magicEdit);
    }
    {
      bubbleLabel = new Label("Bubble burst probability (0-1):", Label.RIGHT);
      bubbleLabel.setBounds(insets().left + 24, insets().top + 372,
			    252, 24);
      add(bubbleLabel);
    }
    {
      bubbleEdit = new TextField();
      bubbleEdit.setBounds(insets().left + 288, insets().top + 372, 72, 24);
      add(bubbleEdit);
    }
    {
      okButton = new Button();
      okButton.setLabel("Ok");
      okButton.setBounds(insets().left + 132, insets().top + 408, 84, 36);
      add(okButton);
    }
    {
      cancelButton = new Button();
      cancelButton.setLabel("Cancel");
      cancelButton.setBounds(insets().left + 252, insets().top + 408, 84, 36);
      add(cancelButton);
    }

    setTitle("Level Settings");

    nameEdit.setText(options.name);
    authorEdit.setText(options.author);
    // Integer division drops any remainder; a stored 1505 shows as 150 and is saved back as 1500
    // on Ok.
    timeEdit.setText(String.valueOf(options.totalTime / 10));
    gemsEdit.setText(String.valueOf(options.gemsNeeded));
    gemValueEdit.setText(String.valueOf(options.gemValue));
    bonusEdit.setText(String.valueOf(options.bonusGemValue));
    asEdit.setText(String.valueOf(options.amoebaSpeed));
    amaxEdit.setText(String.valueOf(options.amoebaMaximalSize));
    slimeEdit.setText(String.valueOf(options.slimePerm));
    magicEdit.setText(String.valueOf(options.magicDuration / 10));
    bubbleEdit.setText(String.valueOf(options.bubblePlop));
  }

  /**
   * Centres the dialog on its parent. A parent at (100, 100) sized 800 by 600 puts a 469 by 465
   * dialog at (265, 167).
   */
  public synchronized void show() {
    Rectangle parentSize = getParent().bounds();
    Rectangle bounds = bounds();
    move(parentSize.x + (parentSize.width - bounds.width) / 2,
	 parentSize.y + (parentSize.height - bounds.height) / 2);
    super.show();
  }

  public boolean handleEvent(Event evt) {
    switch (evt.id) {
    // Closing the window acts like Cancel: nothing is stored.
    case Event.WINDOW_DESTROY:
      closeDialog();
      return true;
    default:
      return super.handleEvent(evt);
    }
  }

  /**
   * Empty or non-numeric text fails the parse. The range is inclusive, so for 1 to 999, "0" and
   * "1000" fail but "1" passes.
   */
  int checkInt(TextField item, int min, int max) throws Exception {
    int result;
    String value = item.getText();
    try {
      result = Integer.parseInt(value);
    } catch (Exception ex) {
      badEdit = item;
      throw new Exception();
    }
    if (result < min || result > max) {
      badEdit = item;
      throw new Exception();
    }
    return result;
  }

  public boolean action(Event evt, Object arg) {
    if (evt.target == cancelButton) {
      closeDialog();
      return true;
    } else if (evt.target == okButton) {
      // Try to process
      try {
	// Fields are checked in order, and the first bad one stops the rest: nothing is stored, and
	// the dialog stays open with focus on the bad field.
	int totalTime = 10 * checkInt(timeEdit, 1, 999);
	int gemsNeeded = checkInt(gemsEdit, 1, 999);
	int gemValue = checkInt(gemValueEdit, 0, 999);
	int bonusGemValue = checkInt(bonusEdit, 0, 999);
	double amoebaSpeed = checkProb(asEdit);
	int amoebaMaximalSize = checkInt(amaxEdit, 0, 999);
	double slimePerm = checkProb(slimeEdit);
	// Stored times ten, like total time; entering 30 gives the default 300.
	int magicDuration = 10 * checkInt(magicEdit, 0, 999);
	double bubblePlop = checkProb(bubbleEdit);
	// Leaving name or author empty keeps the old value instead of counting as an error.
	String value = nameEdit.getText();
	if (value.length() > 0) {
	  options.name = value;
	}
	value = authorEdit.getText();
	if (value.length() > 0) {
	  options.author = value;
	}
	options.totalTime = totalTime;
	options.gemsNeeded = gemsNeeded;
	options.gemValue = gemValue;
	options.bonusGemValue = bonusGemValue;
	options.amoebaSpeed = amoebaSpeed;
	options.amoebaMaximalSize = amoebaMaximalSize;
	options.slimePerm = slimePerm;
	options.magicDuration = magicDuration;
	options.bubblePlop = bubblePlop;
	// The dialog closes only after every value has been copied in.
	closeDialog();
      } catch (Exception ex) {
	// badEdit was set by whichever check threw, so focus goes to that field.
	badEdit.requestFocus();
      }
      return true;
    }
    // Events from any other component go to the default Dialog handling.
    return super.action(evt, arg);
  }

  /**
   * Parses text as a double, such as "0.5" or "1e-1". It rejects values below 0 or above 1; the
   * ends 0 and 1 are accepted.
   */
  double checkProb(TextField item) throws Exception {
    String value = item.getText();
    double result;
    try {
      result = new Double(value).doubleValue();
    } catch (Exception ex) {
      badEdit = item;
      throw new Exception();
    }
    if (result < 0 || result > 1) {
      badEdit = item;
      throw new Exception();
    }
    return result;
  }

  private void closeDialog() {
    // Clearing this before the repaint below lets layoutButtons switch back to the button set for
    // the current mode.
    Boulderland.optionsDialog = null;
    hide();
    // Focus goes to the applet when one is set; otherwise it goes to the frame.
    if (Boulderland.applet != null) {
      Boulderland.applet.requestFocus();
    } else {
      Boulderland.frame.requestFocus();
    }
    Boulderland.north.repaint();
  }

}
