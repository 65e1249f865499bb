/*
 * Base class for the profile screens. It binds a form of text fields, gender radio buttons and a
 * contact checkbox to the shared User singleton. prepareData must run after the layout is set: it
 * finds the views, attaches input masks, then fills the fields from User. validate checks field
 * contents in either a short or a complete mode. updateUser copies the form back into User, saves
 * it through UserDao, then sends it with UserManager, which reports to the caller's callback.
 * Birth dates are converted both ways using the two-digit-year pattern dd/MM/yy.
 */
package br.com.zennelio.delegates.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.CalendarUtil;
import br.com.zennelio.delegates.util.GUIUtils;
import br.com.zennelio.delegates.util.MaskInputUtil;
import br.com.zennelio.delegates.util.Util;
import br.fenronia.heineken.delegates.R;

import java.util.Calendar;

public class BaseProfileActivity extends BaseActivity {

    /**
     * These fields are protected so subclasses can read them or add listeners; all are null until
     * findAllViews runs.
     */
    protected EditText etName;
    protected EditText etEmail;
    protected EditText etCpf;
    protected EditText etRg;
    protected EditText etBirthDate;
    protected EditText etPhone1;
    protected EditText etPhone2;
    protected EditText etStreet;
    protected EditText etStreetNumber;
    protected EditText etStreetComp;
    protected EditText etZipCode;
    protected EditText etAddressArea;
    protected EditText etCity;
    protected EditText etState;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private CheckBox cbContactOption;

    /**
     * Masks are attached before getData, so the text set from User already passes through the mask
     * watchers.
     */
    protected void prepareData() {
        findAllViews();

        prepareMasks();
        getData();
    }

    /**
     * Every id must exist in the subclass layout, otherwise that field stays null and later calls
     * on it fail.
     */
    protected void findAllViews() {
        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etCpf = (EditText) findViewById(R.id.et_cpf);
        etRg = (EditText) findViewById(R.id.et_rg);
        etBirthDate = (EditText) findViewById(R.id.et_birth_date);
        etPhone1 = (EditText) findViewById(R.id.et_phone_1);
        etPhone2 = (EditText) findViewById(R.id.et_phone_2);
        etStreet = (EditText) findViewById(R.id.et_street);
        etStreetNumber = (EditText) findViewById(R.id.et_street_number);
        etStreetComp = (EditText) findViewById(R.id.et_street_comp);
        etZipCode = (EditText) findViewById(R.id.et_zipcode);
        etAddressArea = (EditText) findViewById(R.id.et_address_area);
        etCity = (EditText) findViewById(R.id.et_city);
        etState = (EditText) findViewById(R.id.et_state);
        rbMale = (RadioButton) findViewById(R.id.rb_male);
        rbFemale = (RadioButton) findViewById(R.id.rb_female);
        cbContactOption = (CheckBox) findViewById(R.id.cb_contact_option);
    }

    /**
     * validate counts the text as displayed, so any characters these masks insert count toward its
     * minimum lengths.
     */
    protected void prepareMasks() {
        etCpf.addTextChangedListener(MaskInputUtil.insertCPFMask(etCpf));
        etPhone1.addTextChangedListener(MaskInputUtil.insertPhoneMask(etPhone1));
        etPhone2.addTextChangedListener(MaskInputUtil.insertPhoneMask(etPhone2));
        etZipCode.addTextChangedListener(MaskInputUtil.insertZipCodeMask(etZipCode));
    }

    /**
     * State is not filled here; prepareState handles it separately. Gender is filled through
     * prepareSexRadioGroup.
     */
    private void getData() {
        User user = User.getInstance();

        etName.setText(user.getName());
        etEmail.setText(user.getEmail());
        etCpf.setText(user.getCpf());
        etRg.setText(user.getRg());

        // A null birth date leaves the field as the layout had it.
        if (user.getBirthDate() != null) {
            etBirthDate.setText(CalendarUtil.format(user.getBirthDate(), "dd/MM/yy"));
        }
        etPhone1.setText(user.getPhone1());
        etPhone2.setText(user.getPhone2());
        etStreet.setText(user.getAddressStreet());
        etStreetNumber.setText(user.getAddressNumber());
        etStreetComp.setText(user.getAddressComp());
        etZipCode.setText(user.getZipcode());
        etAddressArea.setText(user.getAddressArea());
        etCity.setText(user.getCity());
        cbContactOption.setChecked(user.isContactOption());
        prepareSexRadioGroup();
    }

    /**
     * The current field text seeds the picker, and a picked date is written back in the same
     * dd/MM/yy form. Cancelling leaves the field unchanged.
     */
    protected void prepareBirthDatePicker() {
        etBirthDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Calendar birthDate =
                        CalendarUtil.dateStringToCalendar(etBirthDate.getText().toString(),
                                "dd/MM/yy");

                GUIUtils.showDatePicker(BaseProfileActivity.this,
                        getString(R.string.edit_profile_birth_date), birthDate, new GUIUtils.OnDateSetListener() {
                            @Override
                            public void onDateSet(Calendar selectedDate) {
                                etBirthDate.setText(CalendarUtil.format(selectedDate, "dd/MM/yy"));
                            }

                            @Override
                            public void onDateNotSet() {
                            }
                        });
            }
        });
    }

    /**
     * state is read once, when this method runs, so the extra later sent to StatesActivity is the
     * value at that moment, not any later edit of the field.
     */
    protected void prepareState() {
        final String state = User.getInstance().getState();

        // When there are a state selected show in field
        if (state != null) {
            etState.setText(state);
        }

        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(BaseProfileActivity.this, StatesActivity.class);

                // When exist a state update selected state
                if (state != null) {
                    // Passes the current choice to StatesActivity; when there is no state the
                    // extra is omitted.
                    intent.putExtra(StatesActivity.IE_STATE_ID, state);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * When gender is null neither button is touched, so the layout default stays.
     */
    public void prepareSexRadioGroup() {
        User.Gender g = User.getInstance().getGender();

        if (g != null) {
            switch (g) {
                case MALE:
                    rbMale.setChecked(true);
                    break;
                case FEMALE:
                    rbFemale.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Every rule is checked rather than stopping at the first failure, and the result is false if
     * any rule failed. With complete false only the name (at least 2 chars) and email are checked.
     * With complete true it adds CPF, RG (5+), birth date (8+), both phones (12+), street (2+),
     * number, zip code (9+), area (2+), city (2+) and state. The street complement is never
     * checked.
     */
    protected boolean validate(boolean complete) {
        boolean validate = true;

        if (etName.getText().toString().isEmpty() ||
                etName.getText().toString().length() < 2) {
            validate = false;
        }

        if (etEmail.getText().toString().isEmpty() ||
                !Util.isValidEmailAddress(etEmail.getText().toString())) {
            validate = false;
        }

        if (complete) {
            if (etCpf.getText().toString().isEmpty() ||
                    !Util.isValidCPF(etCpf.getText().toString())) {
                validate = false;
            }

            if (etRg.getText().toString().isEmpty() ||
                    etRg.getText().toString().length() < 5) {
                validate = false;
            }

            // 8 is the length of a full dd/MM/yy date, for example 31/12/99.
            if (etBirthDate.getText().toString().isEmpty() ||
                    etBirthDate.getText().toString().length() < 8) {
                validate = false;
            }

            if (etPhone1.getText().toString().isEmpty() ||
                    etPhone1.getText().toString().length() < 12) {
                validate = false;
            }

            if (etPhone2.getText().toString().isEmpty() ||
                    etPhone2.getText().toString().length() < 12) {
                validate = false;
            }

            if (etStreet.getText().toString().isEmpty() ||
                    etStreet.getText().toString().length() < 2) {
                validate = false;
            }

            if (etStreetNumber.getText().toString().isEmpty()) {
                validate = false;
            }

            if (etZipCode.getText().toString().isEmpty() ||
                    etZipCode.getText().toString().length() < 9) {
                validate = false;
            }

            if (etAddressArea.getText().toString().isEmpty() ||
                    etAddressArea.getText().toString().length() < 2) {
                validate = false;
            }

            if (etCity.getText().toString().isEmpty() ||
                    etCity.getText().toString().length() < 2) {
                validate = false;
            }

            if (etState.getText().toString().isEmpty()) {
                validate = false;
            }
        }

        return validate;
    }

    /**
     * Every field is copied, including empty ones, so a blank input overwrites the stored value
     * with an empty string.
     */
    protected void updateUser(ManagerCallBack managerCallBack) {

        User user = User.getInstance();

        user.setName(etName.getText().toString());
        user.setEmail(etEmail.getText().toString());
        user.setCpf(etCpf.getText().toString());
        user.setRg(etRg.getText().toString());
        user.setBirthDate(CalendarUtil.dateStringToCalendar
                (etBirthDate.getText().toString(), "dd/MM/yy"));
        user.setPhone1(etPhone1.getText().toString());
        user.setPhone2(etPhone2.getText().toString());
        user.setAddressStreet(etStreet.getText().toString());
        user.setAddressNumber(etStreetNumber.getText().toString());
        user.setAddressComp(etStreetComp.getText().toString());
        user.setZipcode(etZipCode.getText().toString());
        user.setAddressArea(etAddressArea.getText().toString());
        user.setCity(etCity.getText().toString());
        user.setState(etState.getText().toString());
        user.setContactOption(cbContactOption.isChecked());
        // If neither radio button is checked, the gender already on User is kept.
        if (rbMale.isChecked()) {
            user.setGender(User.Gender.MALE);
        }
        if (rbFemale.isChecked()) {
            user.setGender(User.Gender.FEMALE);
        }

        // Save locally, then send the update to the server
        UserDao.getInstance().save(user);
        // The result reaches the caller only through managerCallBack; the local save has already
        // happened whatever the server answers.
        UserManager.updateUser(BaseProfileActivity.this, user, managerCallBack);
    }
}
