/*
 * Hosts one SessionListFragment in an empty container and picks the toolbar title and right button
 * from the "kind" and "user_id" extras. Each extra is read in either its number form or its string
 * form. The kind and whether uid matches the login user decide the title. Every kind then needs a
 * login user before the fragment is added.
 */
package com.galbedex.sm.module.curricula.view

import android.view.View
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.comment.util.StringUtil
import com.galbedex.live.R

class CollectSessionActivity : BaseActivity<BasePresenter<IBaseView>>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_fragment_empty
    }

    private var isMe: Boolean = false

    override fun initViewsAndEvents() {
        // The id may arrive as a string. A missing or unparsable value gives the default 0, and 0
        // triggers the long-extra fallback below.
        var uid = StringUtil.longValueOf(intent.getStringExtra("user_id"), 0)// TA的用户id
        if (uid == 0L) {
            uid = intent.getLongExtra("user_id", 0)
        }
        var kind = intent.getIntExtra("kind", -1)// 类型参照SessionListFragment的静态变量
        // -1 means no int extra was given, so the string form is tried. If neither form is
        // present, kind stays -1, matches none of the branches and no title is set.
        if (kind == -1) {
            kind = StringUtil.integerValueOf(intent.getStringExtra("kind"), -1)// 类型参照SessionListFragment的静态变量
        }
        if (kind == SessionListFragment.getMoreListType()) {
            setToolBarTitle("学易课程")
            setToolBarRight(R.drawable.session_btn_wode, View.OnClickListener { ActivityRouter.startActivity(this@CollectSessionActivity, ActivityRouterConfig.ACTIVITY_SESSION_MY, 0) })
        } else if (kind == SessionListFragment.getMyBoughtType()) {
            if (loginUser == null || uid != loginUser!!.getUserId()) {
                setToolBarTitle("TA的课程收藏")
            } else {
                isMe = true
                setToolBarTitle("我的课程收藏")
            }
        } else if (kind == SessionListFragment.getMyCollectedType()) {
            // This kind is shown only for the login user's own id. Any other uid, or no login
            // user, closes the screen at once.
            if (loginUser == null || uid != loginUser!!.getUserId()) {
                finish()
                return
            }
            isMe = true
            setToolBarTitle("已购买课程")
        }
        // This check comes after the title branches, so even the general list redirects to login
        // and closes without a user.
        if (loginUser == null) {
            ActivityRouter.goToLoginActivity(this)
            finish()
            return
        }
        // After recreation the fragment manager restores the fragment itself, and adding another
        // would stack a second list.
        if (supportFragmentManager.findFragmentById(R.id.fragment_content) != null) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = SessionListFragment.obtain(kind, uid)
        transaction.add(R.id.fragment_content, fragment)
        // The add goes through even if the activity state was already saved.
        transaction.commitAllowingStateLoss()
    }

}
