/*
 * Shows the form for adding an agent. initView inflates the layout, sets the title and binds the
 * input fields and the agent-type view. Tapping the type view opens AgentTypeManageActivity to
 * choose or manage agent types.
 */
package com.qualarel.smh.client.function.mine.supplier;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualarel.smh.client.R;
import com.qualarel.smh.client.base.BaseActivity;
import com.qualarel.smh.client.views.TitleBar;

public class AddAgentActivity extends BaseActivity implements View.OnClickListener{
    private EditText agentNameInput;
    private EditText accountInput;
    private EditText leaderInput;
    private EditText phoneInput;
    private EditText addressInput;
    private TextView typeView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_agent);
        TitleBar.addTitle(this, "新增代理商");
        agentNameInput = (EditText) findViewById(R.id.agent_name);
        accountInput = (EditText) findViewById(R.id.agent_account);
        leaderInput = (EditText) findViewById(R.id.agent_leader);
        phoneInput = (EditText) findViewById(R.id.telephone);
        addressInput = (EditText) findViewById(R.id.agent_adress);
        typeView = (TextView) findViewById(R.id.agent_type);
        // The activity is the click listener, and the type view is the only view it is registered
        // on.
        typeView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View view) {
        // onClick does not check which view was tapped, because typeView is the only view
        // registered with this listener.
        AgentTypeManageActivity.start(this);
    }
}
