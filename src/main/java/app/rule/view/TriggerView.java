/*
 * Base card for editing one rule trigger: the constructor inflates the subclass layout and styles
 * the card, and subclasses create, load and read back the trigger held in the shared trigger
 * field. refreshVisibility uses isValid to show or hide the content and footer of the listener,
 * which must be a TriggerCardHolder.
 */
package app.rule.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import rule.ui.TriggerCardHolder;

public abstract class TriggerView<T extends Trigger> extends CardView
{
	public T trigger;
	public TriggerViewListener listener = null;

	public TriggerView(Context context)
	{
		// inflateLayout runs from this constructor before subclass field initializers, so any
		// initialized subclass field is reassigned after inflation and must not be relied on
		// inside it.
		super(context, null);

		inflateLayout();
		styleCard();
	}

	//
	// VIEW STYLE
	//

	public void styleCard()
	{
		Resources resources = getResources();

		setCardElevation(resources.getDimension(R.dimen.default_card_elevation));
		setRadius(resources.getDimension(R.dimen.default_card_radius));
		setCardBackgroundColor(resources.getColor(R.color.background_white));
	}

	public abstract void inflateLayout();

	public void setSelectedState(boolean selectedState)
	{
	}

	//
	// LISTENERS
	//

	public void setTriggerViewListener(TriggerViewListener listener)
	{
		this.listener = listener;
	}

	public void refreshVisibility()
	{
		if (listener != null)
		{
			boolean isComplete = isValid();
			// The cast means any listener that is not a TriggerCardHolder throws
			// ClassCastException here.
			TriggerCardHolder card = (TriggerCardHolder) listener;
			card.contentView.setVisibility(isComplete ? View.VISIBLE : View.INVISIBLE);
			card.footerView.setVisibility(isComplete ? View.VISIBLE : View.INVISIBLE);
		}
	}

	//
	// VALIDATION
	//

	public boolean isValid()
	{
		// The default lets every card count as complete; threshold views narrow it.
		return true;
	}

	//
	// TRIGGER
	//

	public abstract void createTrigger(String groupId, Channel channel);

	public abstract T getTrigger();

	public abstract void loadTrigger(Channel channel, T trigger);

	//
	// LISTENER
	//

	public interface TriggerViewListener
	{
	}
}
