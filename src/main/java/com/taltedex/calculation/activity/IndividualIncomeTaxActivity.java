/*
 * Runs an income tax calculation on two decimal inputs. The theme picks one of two data-bound
 * layouts, and exactly one binding is created. That binding gets a shared TextPair, this activity
 * as click listener, and a DecimalInputWatcher on each input. Calculate fills or clears the two
 * result fields and logs an event. Reset clears the inputs and logs an event.
 */
package com.taltedex.calculation.activity;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.mobstat.StatService;
import com.taltedex.calculation.R;
import com.taltedex.calculation.databinding.IndividualIncomeTaxOneBinding;
import com.taltedex.calculation.databinding.IndividualIncomeTaxTwoBinding;
import com.taltedex.calculation.g.AppSettings;

import app.adid.DecimalInputWatcher;
import app.adid.TaxCalculator;
import app.model.TextPair;

/**
 * Income tax screen: it runs the TaxCalculator calculation, and its statistics events carry
 * exchange-rate labels.
 */
public class IndividualIncomeTaxActivity extends Activity implements OnClickListener {

	/**
	 * After onCreate, exactly one of the two bindings is non-null. onClick tests this field to
	 * decide which binding to use.
	 */
	protected IndividualIncomeTaxOneBinding layoutOneBinding;
	protected IndividualIncomeTaxTwoBinding layoutTwoBinding;
	/**
	 * Starts as two empty strings and is set on whichever binding was created.
	 */
	protected TextPair incomeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettings settings = new AppSettings(this);
		// Theme 0 selects layout one; any other value selects layout two.
		if(settings.getThemePos() == 0){
			layoutOneBinding = DataBindingUtil.setContentView(this, R.layout.activity_individual_income_tax_one);
			// Only layout one gets the keyboard listener, because only DelayedLayoutRunnable
			// touches layoutOneBinding.
			setupLayoutListener();
		}else{
			layoutTwoBinding = DataBindingUtil.setContentView(this, R.layout.activity_individual_income_tax_two);
		}
		incomeData = new TextPair("", "");
		if(null != layoutOneBinding){
			layoutOneBinding.setData(incomeData);
			layoutOneBinding.setClickListener(IndividualIncomeTaxActivity.this);

			// Both inputs get their own watcher built with the same limit argument of 18.
			layoutOneBinding.firstInput.addTextChangedListener(new DecimalInputWatcher(this, layoutOneBinding.firstInput, 18));
			layoutOneBinding.secondInput.addTextChangedListener(new DecimalInputWatcher(this, layoutOneBinding.secondInput, 18));
		}else{
			layoutTwoBinding.setData(incomeData);
			layoutTwoBinding.setClickListener(IndividualIncomeTaxActivity.this);

			layoutTwoBinding.firstInput.addTextChangedListener(new DecimalInputWatcher(this, layoutTwoBinding.firstInput, 18));
			layoutTwoBinding.secondInput.addTextChangedListener(new DecimalInputWatcher(this, layoutTwoBinding.secondInput, 18));
		}
	}

	@Override
	public void onBackPressed() {
		IndividualIncomeTaxActivity.this.finish();
		overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
	}

	//软键盘是否弹出：根视图与当前视图的高度差大于内容区顶部位置
	final boolean isKeyboardShown(View rootView) {
		return rootView.getRootView().getHeight() - rootView.getHeight()
				> getWindow().findViewById(android.R.id.content).getTop();
	}

	private void setupLayoutListener() {

		// The content frame's height drops when the keyboard takes space, and isKeyboardShown
		// relies on that.
		final View activityRootView = getWindow().getDecorView()
				.findViewById(android.R.id.content);

		// The listener gets this activity and the content view, and is called on every global
		// layout pass.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutListener(this, activityRootView));
	}

	@Override
	public void onClick(View v) {
		// The two branches match except for the binding they touch.
		if(null != layoutOneBinding){
			switch (v.getId()) {
				case R.id.individual_tax://返回
					IndividualIncomeTaxActivity.this.finish();
					overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
					break;
				case R.id.individual_calculator://计算
					// validateTaxInput must return true before calculateTaxAndNet is read. Index 0 fills the
					// first result and index 1 the second.
					if(TaxCalculator.validateTaxInput(this, layoutOneBinding.firstInput.getText().toString(),
							layoutOneBinding.secondInput.getText().toString())){
						String[] taxAndNet = TaxCalculator.calculateTaxAndNet(IndividualIncomeTaxActivity.this);
						layoutOneBinding.firstResult.setText(taxAndNet[0]);
						layoutOneBinding.secondResult.setText(taxAndNet[1]);
					}else{
						layoutOneBinding.firstResult.setText("");
						layoutOneBinding.secondResult.setText("");
					}
					// Logged on every calculate press, whether validation passed or not.
					StatService.onEvent(this, "汇率计算", "汇率计算");
					break;
				case R.id.individual_reset://重置
					// Only the inputs are emptied here; results shown from an earlier calculation
					// stay.
					layoutOneBinding.firstInput.setText("");
					layoutOneBinding.secondInput.setText("");
					StatService.onEvent(this, "汇率重置", "汇率重置");
					break;
			}
		}else{
			// Layout-two branch: it mirrors the branch above, using layoutTwoBinding.
			switch (v.getId()) {
				case R.id.individual_tax://返回
					IndividualIncomeTaxActivity.this.finish();
					overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
					break;
				case R.id.individual_calculator://计算
					if(TaxCalculator.validateTaxInput(this, layoutTwoBinding.firstInput.getText().toString(),
							layoutTwoBinding.secondInput.getText().toString())){
						String[] taxAndNet = TaxCalculator.calculateTaxAndNet(IndividualIncomeTaxActivity.this);
						layoutTwoBinding.firstResult.setText(taxAndNet[0]);
						layoutTwoBinding.secondResult.setText(taxAndNet[1]);
					}else{
						layoutTwoBinding.firstResult.setText("");
						layoutTwoBinding.secondResult.setText("");
					}
					StatService.onEvent(this, "汇率计算", "汇率计算");
					break;
				case R.id.individual_reset://重置
					layoutTwoBinding.firstInput.setText("");
					layoutTwoBinding.secondInput.setText("");
					StatService.onEvent(this, "汇率重置", "汇率重置");
					break;
			}
		}
	}
}
