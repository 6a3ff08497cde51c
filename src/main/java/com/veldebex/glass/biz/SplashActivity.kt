/*
 * Shows the splash layout for two seconds, then starts MainActivity and finishes. The timer runs
 * on the io scheduler, and its tick is observed on the main thread because it starts an activity.
 */
package com.veldebex.glass.biz

import android.content.Intent
import android.os.Bundle

import com.veldebex.glass.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SplashActivity : GlassBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Observable.timer(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(it: Long) {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        // Finishing removes the splash from the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish()
                    }

                })


    }

}
