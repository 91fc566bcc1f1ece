/*
 * Holds typed references to the views of scroll_form under a ConstraintLayout root: a frame,
 * eleven LinearLayout sections, a separator, a NestedScrollView and a RecyclerView. The
 * three-argument inflate, the only one here, builds the tree from the layout resource and passes
 * its root to bind. bind looks up fifteen child IDs in a fixed order, casts each, and throws a
 * NullPointerException naming the first ID not found, so every returned binding has all sixteen
 * public fields set. contentLayout and getRoot return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import androidx.viewbinding.ViewBindings;

public final class ScrollFormBinding
{
	private final ConstraintLayout root;
	public final FrameLayout frame;
	public final LinearLayout firstSection;
	public final LinearLayout secondSection;
	public final LinearLayout thirdSection;
	public final ConstraintLayout contentLayout;
	public final LinearLayout fourthSection;
	public final View separator;
	public final LinearLayout fifthSection;
	public final LinearLayout sixthSection;
	public final LinearLayout seventhSection;
	public final LinearLayout eighthSection;
	public final LinearLayout ninthSection;
	public final NestedScrollView scrollView;
	public final LinearLayout tenthSection;
	public final RecyclerView recyclerView;
	public final LinearLayout eleventhSection;
	
	private ScrollFormBinding(final ConstraintLayout root, final FrameLayout frame, final LinearLayout firstSection, final LinearLayout secondSection, final LinearLayout thirdSection, final ConstraintLayout contentLayout, final LinearLayout fourthSection, final View separator, final LinearLayout fifthSection, final LinearLayout sixthSection, final LinearLayout seventhSection, final LinearLayout eighthSection, final LinearLayout ninthSection, final NestedScrollView scrollView, final LinearLayout tenthSection, final RecyclerView recyclerView, final LinearLayout eleventhSection)
	{
		this.root = root;
		this.frame = frame;
		this.firstSection = firstSection;
		this.secondSection = secondSection;
		this.thirdSection = thirdSection;
		this.contentLayout = contentLayout;
		this.fourthSection = fourthSection;
		this.separator = separator;
		this.fifthSection = fifthSection;
		this.sixthSection = sixthSection;
		this.seventhSection = seventhSection;
		this.eighthSection = eighthSection;
		this.ninthSection = ninthSection;
		this.scrollView = scrollView;
		this.tenthSection = tenthSection;
		this.recyclerView = recyclerView;
		this.eleventhSection = eleventhSection;
	}
	
	public ConstraintLayout getRoot()
	{
		return this.root;
	}
	
	public static ScrollFormBinding inflate(final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent)
	{
		// attach stays false during inflation; the parent gives the root its layout params, and
		// the flag below decides attaching, which fails on a null parent.
		final var root = inflater.inflate(R.layout.scroll_form, parent, false);
		
		if (attachToParent)
		{
			parent.addView(root);
		}
		
		return ScrollFormBinding.bind(root);
	}
	
	public static ScrollFormBinding bind(final View root)
	{
		// Each lookup stores its ID in id first, so when any check breaks out of the block, id
		// still holds the failing ID.
		int id;
		missingId:
		{
			id = R.id.frame;
			final var frame = (FrameLayout)ViewBindings.findChildViewById(root, id);
			
			if (frame == null)
			{
				break missingId;
			}
			
			id = R.id.first_section;
			final var firstSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (firstSection == null)
			{
				break missingId;
			}
			
			id = R.id.second_section;
			final var secondSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (secondSection == null)
			{
				break missingId;
			}
			
			id = R.id.third_section;
			final var thirdSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (thirdSection == null)
			{
				break missingId;
			}
			
			// contentLayout is the root itself. With the cast placed between third_section and
			// fourth_section, a root that is not a ConstraintLayout throws ClassCastException once
			// the first three sections are found, before later IDs are checked.
			final var contentLayout = (ConstraintLayout)root;
			id = R.id.fourth_section;
			final var fourthSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (fourthSection == null)
			{
				break missingId;
			}
			
			id = R.id.separator;
			// separator is kept as a plain View with no cast, so any view class under this ID is
			// accepted; only its absence fails.
			final var separator = ViewBindings.findChildViewById(root, id);
			
			if (separator == null)
			{
				break missingId;
			}
			
			id = R.id.fifth_section;
			final var fifthSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (fifthSection == null)
			{
				break missingId;
			}
			
			id = R.id.sixth_section;
			final var sixthSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (sixthSection == null)
			{
				break missingId;
			}
			
			id = R.id.seventh_section;
			final var seventhSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (seventhSection == null)
			{
				break missingId;
			}
			
			id = R.id.eighth_section;
			final var eighthSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (eighthSection == null)
			{
				break missingId;
			}
			
			id = R.id.ninth_section;
			final var ninthSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (ninthSection == null)
			{
				break missingId;
			}
			
			id = R.id.scroll_view;
			// Any view class other than NestedScrollView under scroll_view throws
			// ClassCastException.
			final var scrollView = (NestedScrollView)ViewBindings.findChildViewById(root, id);
			
			if (scrollView == null)
			{
				break missingId;
			}
			
			id = R.id.tenth_section;
			final var tenthSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (tenthSection == null)
			{
				break missingId;
			}
			
			id = R.id.recycler_view;
			final var recyclerView = (RecyclerView)ViewBindings.findChildViewById(root, id);
			
			if (recyclerView == null)
			{
				break missingId;
			}
			
			id = R.id.eleventh_section;
			final var eleventhSection = (LinearLayout)ViewBindings.findChildViewById(root, id);
			
			if (eleventhSection == null)
			{
				break missingId;
			}
			
			// Arguments are matched to constructor parameters by position. Many share the type
			// LinearLayout, so swapping two sections would still compile but would put each
			// section in the wrong field.
			return new ScrollFormBinding((ConstraintLayout)root, frame, firstSection, secondSection, thirdSection, contentLayout, fourthSection, separator, fifthSection, sixthSection, seventhSection, eighthSection, ninthSection, scrollView, tenthSection, recyclerView, eleventhSection);
		}
		
		// Example: if frame and the first nine sections are all found but scroll_view is missing,
		// id is R.id.scroll_view and the message gives its full resource name.
		final String missingId = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	
}
