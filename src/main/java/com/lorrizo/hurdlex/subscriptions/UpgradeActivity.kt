/*
 * Sells the "light" and "pro" subscriptions through the Play Billing client and saves the bought
 * plan in shared preferences. onCreate shows the stored plan and starts the connection. A
 * successful setup queries the two SKUs, and the results fill the price labels and wire the buy
 * buttons. A button press records selectedAccountType and launches the billing flow. The result
 * comes back to onPurchasesUpdated, which acknowledges each completed purchase. Only after an OK
 * acknowledgment does updateAccountToDeviceAndFirebase store the plan name and its numeric level.
 */
package com.lorrizo.hurdlex.subscriptions

import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.lorrizo.hurdlex.App
import com.lorrizo.hurdlex.R
import androidx.appcompat.app.AppCompatActivity

/**
 * Registered as the billing client's purchase listener in setupBillingClient, so finished purchase
 * flows return through onPurchasesUpdated.
 */
class UpgradeActivity : AppCompatActivity(), PurchasesUpdatedListener {

    private lateinit var toolbar : Toolbar

    private lateinit var txtRippleTitle: TextView
    private lateinit var txtRippleDescription: TextView
    private lateinit var txtRipplePrice: TextView
    private lateinit var btnBuyRipple: Button


    private lateinit var txtSpinTitle: TextView
    private lateinit var txtSpinDescription: TextView
    private lateinit var txtSpinPrice: TextView
    private lateinit var btnBuySpin: Button

    private lateinit var tvCurrentPlan: TextView

    private lateinit var billingClient: BillingClient

    /**
     * Queried as subscription ids; loadProuctsIntoUI compares each returned SKU with these same
     * two strings to decide which card it fills.
     */
    private val skuList = listOf("light", "pro")

    /**
     * Appended to by the SKU query callback and read by loadProuctsIntoUI.
     */
    private val productList : ArrayList<SkuDetails> = arrayListOf()

    /**
     * Set by a buy button just before its billing flow starts, and read later in the
     * acknowledgment callback. If it is still empty at that point, it maps to account value 0.
     */
    private var selectedAccountType = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        txtRippleDescription = findViewById(R.id.tvRippleDescription)
        txtRipplePrice = findViewById(R.id.tvRipplePrice)
        btnBuyRipple = findViewById(R.id.btnBuyRipple)

        txtSpinDescription= findViewById(R.id.tvSpinDescription)
        txtSpinPrice = findViewById(R.id.tvSpinPrice)
        btnBuySpin = findViewById(R.id.btnBuySpin)
        tvCurrentPlan = findViewById(R.id.tvCurrentPlan)
        val preferences = getSharedPreferences(App.PREF_LOCATION, Application.MODE_PRIVATE)
        // The stored type is upper-cased, so a saved "pro" shows as "Current Plan: PRO". When no
        // type is stored, the "FREE" default is used.
        val accountType = preferences.getString(App.PREF_KEY_ACCOUNT_TYPE, "FREE")?.uppercase() ?: "Current Plan: FREE"
        tvCurrentPlan.text = "Current Plan: "+accountType

        setupBillingClient()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            android.R.id.home ->{
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles only the SKUs "light" and "pro" and ignores any other id. If a SKU was not returned,
     * its card keeps its layout text and its button gets no listener here.
     */
    private fun loadProuctsIntoUI(){
        for(product in productList) {
            if (product.sku == "light") {
                // Appends "/mo" to the store's already formatted price string, so a price of
                // "4.99" shows as "4.99/mo".
                txtRipplePrice.text = product.price+"/mo"
                // Setup Button for Purchasing Item
                btnBuyRipple.setOnClickListener {
                    // Recorded before the flow is launched, because the purchase callback receives
                    // no plan name and updateAccountToDeviceAndFirebase relies on this field.
                    selectedAccountType = "light"
                    val purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(product)
                        .build()
                    billingClient.launchBillingFlow(this@UpgradeActivity, purchaseParams)
                }
            }
            if (product.sku == "pro") {
                txtSpinPrice.text = product.price+"/mo"
                // Setup Button for Purchasing Item
                btnBuySpin.setOnClickListener {
                    selectedAccountType = "pro"
                    val purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(product)
                        .build()
                    billingClient.launchBillingFlow(this@UpgradeActivity, purchaseParams)
                }
            }
        }

    }

    /**
     * Reached only from the OK branch of onBillingSetupFinished, so the client is connected when
     * the query is sent.
     */
    private fun loadAllSKUs() {

        Log.d("BILLING READY?", billingClient.isReady.toString())
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult,
                                                    skuDetailsList ->
            Log.d("BILLING", billingResult.responseCode.toString())
            // On any other response code, nothing is added and loadProuctsIntoUI is not called, so
            // neither buy button gets a listener.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                System.out.println("Billing Client RETTAGO")
                if (skuDetailsList != null) {
                    for (sku in skuDetailsList){
                        productList.add(sku);
                    }
                }
                // Also runs when the returned list is null; the loop then finds no products to
                // wire.
                loadProuctsIntoUI();
            }
        }

    }

    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        // The connection completes asynchronously; SKU loading continues from
        // onBillingSetupFinished, not after this call returns.
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("BILLING",billingResult.responseCode.toString() )
                    loadAllSKUs()
                }
            }

            // Only logs the disconnect; no reconnection is attempted here.
            override fun onBillingServiceDisconnected() {
                Log.d("BILLING", "Setup Billing FAILED")
            }
        })
    }

    /**
     * The plan is saved only when the acknowledgment returns OK; any other response leaves the
     * stored account type unchanged.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { billingResult ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            // Upgrade the user in the shared preferences once the purchase is acknowledged
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.d("BILLING", "Upgrade the user's account!!!")
                updateAccountToDeviceAndFirebase()
            }
        }
    }

    /**
     * Writes selectedAccountType and a numeric level to the app preferences: "light" maps to 1,
     * "pro" to 2, "elite" to 3, and anything else to 0. Only SharedPreferences are written here.
     */
    private fun updateAccountToDeviceAndFirebase() {

        val preferences =
            applicationContext.getSharedPreferences(
                App.PREF_LOCATION,
                Application.MODE_PRIVATE
            )
        val editorEmail: SharedPreferences.Editor = preferences.edit()
        editorEmail.putString(App.PREF_KEY_ACCOUNT_TYPE, selectedAccountType)
        val accountValue: Int
        when (selectedAccountType){

            "light" -> {
                 accountValue = 1
            }
            "pro" ->{
                accountValue = 2
            }
            "elite" ->{
                accountValue = 3
            }
            else -> accountValue = 0
        }
        editorEmail.putInt(App.PREF_KEY_ACCOUNT_VALUE, accountValue)
        // commit writes synchronously and returns a success flag, which is not checked.
        editorEmail.commit()

    }

    /**
     * Processes results only when the response is OK and the list is non-null. Each purchase in
     * the PURCHASED state is acknowledged, while pending or other states are skipped.
     */
    override fun onPurchasesUpdated (billingResult : BillingResult, purchases : MutableList<Purchase>?)
    {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (purchase in purchases)
            {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                val purchaseToken = purchase.purchaseToken
                acknowledgePurchase(purchaseToken)
            }
        }
        else
        {
        }
    }

    private fun setAccountValue(sku: String) {

    }


}
