/*
 * Loads every document of the Firestore "Exclusive" collection into a list of Magazine entries and
 * shows them as a divided vertical list. Tapping a row opens that entry's download URL in whatever
 * app handles it. onCreate starts the query, and its completion callback attaches the adapter to
 * rvMagazines, which is only assigned in onCreateView, so the view must exist by the time results
 * arrive. The loader and the click handler share the magazines list: rows are shown in list order,
 * and clicks index back into it by adapter position. It also provides an upsell dialog with a
 * button leading to UpgradeActivity.
 */
package com.lorrizo.hurdlex.tools.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lorrizo.hurdlex.R;
import com.lorrizo.hurdlex.model.Magazine;
import com.lorrizo.hurdlex.subscriptions.UpgradeActivity;

import java.util.ArrayList;
import java.util.List;

public class MagazineFragment extends Fragment implements MagazineRecyclerAdapter.onMagazineClickListener {
	RelativeLayout layout;
	RecyclerView rvMagazines;
	MagazineRecyclerAdapter magazineRecyclerAdapter;
	/**
	 * Filled only by the Firestore callback; its order is the row order, so adapter positions map
	 * directly onto it.
	 */
	List<Magazine> magazines;
	TextView tvIssueTitle, tvSeverity;
	DocumentReference causeReference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the query starts so the callback always has a list to append to; each
		// onCreate begins with an empty list and a fresh query.
		magazines = new ArrayList<>();
		getMagazines();
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_magazine, container, false);
		tvIssueTitle = layout.findViewById(R.id.tvIssueTitle);
		tvSeverity = layout.findViewById(R.id.tvSeverity);
		rvMagazines = layout.findViewById(R.id.rvDrills);
		rvMagazines.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		rvMagazines.setLayoutManager(new LinearLayoutManager(getContext()));
		
		return layout;
	}
	
	private void getMagazines() {
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		
		// The query runs asynchronously, and the listener runs whether it succeeds or fails; on
		// failure nothing is added and no adapter is set.
		db.collection("Exclusive").get().addOnCompleteListener(task -> {
			// Nothing to show once the user has left the library.
			if (getActivity() == null) return;
			if (task.isSuccessful()) {
				for (QueryDocumentSnapshot document : task.getResult()) {
					// Any document for which building the Magazine throws NullPointerException is
					// left out, and the loop moves on to the next one.
					try {
						magazines.add( new Magazine(
								document.getId(),
								document.getString("title"),
								document.getString("author"),
								document.getString("url"),
								document.getString("imageUrl"),
								0));
					} catch (NullPointerException e) {
					
					}
				}
				// The adapter keeps this same list object as its data, so rows and click positions
				// refer to the same entries.
				magazineRecyclerAdapter = new MagazineRecyclerAdapter(getActivity().getApplicationContext(), magazines);
				// The fragment handles row taps itself through onMagazineClick.
				magazineRecyclerAdapter.setClickListener(this);
				rvMagazines.setAdapter(magazineRecyclerAdapter);
				// Shown only after a successful load.
				rvMagazines.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	@Override
	public void onMagazineClick(View view, int position) {
		
		// reads the stored account value; the result is not used
		SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
		sharedPref.getInt("ACCOUNT_VALUE", 0);
		
		
		
			// The adapter position selects the entry, and its URL string is parsed into a Uri for
			// a generic view intent, so the system chooses the app that opens it.
			Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(magazines.get(position).getDownloadUrl()));
			startActivity(browseIntent);
		
	}
	
	public void showUpsellDiallg() {
		ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
		// Passing the content view as parent with attach set to false lets it supply layout
		// parameters without adding the dialog view to the activity.
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.upsell_dialog, viewGroup, false);
		
		LinearLayout llBackground = dialogView.findViewById(R.id.llUpsellBackground);
		TextView tvTitle = dialogView.findViewById(R.id.tvUpsellDialogTitle);
		TextView tvMessage = dialogView.findViewById(R.id.tvUpsellDialogMessage);
		Button btnUpgrade = dialogView.findViewById(R.id.btnUpgrade);
		
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the upgrade screen; this code does not dismiss the dialog.
				Intent intent = new Intent(getActivity(), UpgradeActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		// Even an empty listener makes the background clickable, so taps on it are consumed there.
		llBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			}
		});
		
		tvTitle.setText("Feature Locked");
		tvMessage.setText("Please upgrade to Hurdlex Pro to view this issue of Hurdlex Magazine");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(dialogView);
		// show() both creates and displays the dialog; no reference is kept, so it is closed only
		// through the dialog's own handling.
		builder.show();
	}
}
