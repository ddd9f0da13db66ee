/*
 * Drives the account screen: one window that swaps between five forms, for login, full account
 * creation, guest creation, a password reset request and a password reset with a code. Each show
 * method hides the on-screen keyboard, clears the shared text fields and validation flags, then
 * replaces the window's content with a freshly built table while holding the lock. Text field
 * listeners keep the validation flags current as the user types. The submit methods read those
 * flags, call ServerConnection, and store credentials in GameSettings. Every outcome ends as a
 * Command sent to observers through the notifier, which decides what dialog or screen follows.
 */
package com.fenrirel.sum_up_competitive.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.fenrirel.sum_up_competitive.localization.LocaleManager;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.audio.AudioManager;
import com.fenrirel.sum_up_competitive.model.Command;
import com.fenrirel.sum_up_competitive.network.Encryptor;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.settings.GameSettings;

import java.security.SecureRandom;
import java.util.Observable;
import java.util.Observer;

/**
 * Window for handling user account creation, login and password management.
 *
 */
public class AccountWindow extends Window {
    /**
     * One shared generator, used only to draw the characters of new guest passwords in
     * submitGuestAccount.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * These references are reassigned by whichever build method ran last. Each one therefore
     * points at the field of the current view, or at a field left over from an earlier view when
     * the current view has none. clearFields and the submit methods all read the fields through
     * these references.
     */
    private TextField emailField;
    private TextField usernameField;
    private TextField passwordField;
    private TextField confirmPasswordField;
    private TextField codeField;

    /**
     * A button exists only once its view has been built and stays null before then. This is why
     * every set...ButtonsDisabled helper checks for null before it touches anything.
     */
    private TextButton loginButton;
    private TextButton trainingButton;
    private ImageButton settingsButton;
    private TextButton createAccountButton;
    private TextButton guestAccountButton;
    private TextButton resetPasswordButton;
    private TextButton registerButton;
    private TextButton cancelRegisterButton;
    private TextButton createAccountConfirmButton;
    private TextButton cancelCreateAccountButton;
    private TextButton sendResetButton;
    private TextButton cancelResetButton;
    private TextButton cancelResetPasswordButton;

    /**
     * Each flag is set by the TextFieldListener of its field on every typed key and reset to false
     * by clearFields. The submit methods trust these flags rather than checking the text again.
     */
    private boolean emailValid;
    private boolean usernameValid;
    private boolean passwordValid;
    private boolean passwordsMatch;

    /**
     * Held around every clear-then-add view swap. It is exposed through getLock so that code
     * outside the window can synchronize with those swaps.
     */
    private final Object lock = new Object();
    /**
     * Only the code field of the reset password view sets this flag, and clearFields resets it.
     */
    private boolean codeValid = false;

    /**
     * Every user action here ends by passing a Command through this notifier. Observers act on its
     * identifier and on the localized message in its parameter.
     */
    public ObservableNotifier notifier;

    /**
     * Constructs the AccountWindow with the specified title and skin.
     *
     * @param title the window title
     * @param skin  the UI skin
     */
    public AccountWindow(String title, Skin skin) {
        super(title, skin);
        // initialize leaves the window hidden and empty. No form appears until showLoginView or
        // another show method builds one, so the button fields stay null until then.
        initialize();
    }

    /**
     * Builds the guest form, which has only a username field. Its confirm button creates a guest
     * account through submitGuestAccount.
     */
    private Table buildRegisterView() {
        Table outerTable = new Table();
        outerTable.pad(0, 0, 100, 0);
        outerTable.top();

        Label usernameLabel = new Label(LocaleManager.instance.getBundle().get("usernameLabel"), getSkin(), "stoneWindowText");
        usernameLabel.setFontScale(0.6f);
        usernameField = new TextField("", getSkin());
        // The listener runs on each typed key. The pattern accepts 2 to 16 characters drawn from
        // ASCII letters, digits, underscore, hyphen and the umlaut letters listed. For example
        // "ab_1" passes, while "a" or a 17-character name fails, and the field turns lime or red
        // to match.
        usernameField.setTextFieldListener((textField, c) -> {
            usernameValid = textField.getText().matches("^[A-Za-z0-9_\\-Üü"
                    + "Öö"
                    + "Ää]{2,16}$");
            textField.setColor(usernameValid ? Color.LIME : Color.RED);
        });
        Label allowedUserNameCharactersList = new Label(LocaleManager.instance.getBundle().get("allowedUserNameCharactersLabel"), getSkin(), "stoneWindowText");
        allowedUserNameCharactersList.setFontScale(0.4f);

        Label guestInformationText = new Label(LocaleManager.instance.getBundle().get("guestAccountInformationText"), getSkin(), "stoneWindowText");
        guestInformationText.setFontScale(0.5f);
        guestInformationText.setAlignment(Align.center);
        guestInformationText.setWrap(true);

        registerButton = new TextButton(LocaleManager.instance.getBundle().get("createAccountButton"), getSkin(), "woodButton1");
        registerButton.getLabel().setFontScale(0.65f);
        registerButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // submitGuestAccount reads usernameValid and the text of usernameField as set by
                // this view.
                submitGuestAccount();
            }
        });

        cancelRegisterButton = new TextButton(LocaleManager.instance.getBundle().get("cancelCreateAccountButton"), getSkin(), "woodButton2");
        cancelRegisterButton.getLabel().setFontScale(0.65f);
        cancelRegisterButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
                // Going back rebuilds the login view, and that rebuild clears every field and
                // flag.
                showLoginView();
            }
        });

        Table innerTabel = new Table();
        Table usernameTableForAlign = new Table();

        usernameTableForAlign.add(usernameLabel).height(100);
        usernameTableForAlign.add(allowedUserNameCharactersList).height(100).padLeft(20);
        innerTabel.add(usernameTableForAlign).colspan(1).height(100).left();
        innerTabel.row();
        innerTabel.add(usernameField).colspan(1).height(100).width(900).left();
        innerTabel.row();
        innerTabel.add(guestInformationText).width(1000).colspan(2).padTop(50);

        Table buttonTable = new Table();
        buttonTable.add(registerButton).colspan(2).height(210).width(600).padTop(50);
        buttonTable.row();
        buttonTable.add(cancelRegisterButton).colspan(2).height(210).width(600).padTop(10);



        Label createAccountLabel = new Label(LocaleManager.instance.getBundle().get("createAccountLabel"), getSkin(), "stoneWindowText");
        createAccountLabel.setFontScale(1.f);
        outerTable.add(createAccountLabel).colspan(2).padBottom(90);
        outerTable.row();
        outerTable.add(innerTabel);
        outerTable.row();
        outerTable.add(buttonTable).padTop(200);



        return outerTable;
    }



    /**
     * Builds the login form. Its buttons lead to login, password reset, account creation, guest
     * login, training and settings. setLoginButtonsDisabled acts on the six buttons created here.
     */
    private Table buildLoginView() {
        Table outerTable = new Table();

        outerTable.pad(0, 0, 0, 0);
        outerTable.top();
        Label emailLabel = new Label(LocaleManager.instance.getBundle().get("emailLabel"), getSkin(), "stoneWindowText");
        emailLabel.setFontScale(0.6f);
        // The email is prefilled from settings loaded in initialize. No validation listener is
        // attached, so login only checks that the field is not empty.
        emailField = new TextField(GameSettings.INSTANCE.email, getSkin());

        Label passwordLabel = new Label(LocaleManager.instance.getBundle().get("passwordLabel"), getSkin(), "stoneWindowText");
        passwordLabel.setFontScale(0.6f);
        // No listener is attached here either, so passwordValid is not updated in this view.
        passwordField = new TextField("", getSkin());
        passwordField.setPasswordCharacter('*');
        passwordField.setPasswordMode(true);



        loginButton = new TextButton(LocaleManager.instance.getBundle().get("loginButton"), getSkin(), "woodButton1");
        loginButton.getLabel().setFontScale(0.75f);
        loginButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                login();
            }
        });

        resetPasswordButton = new TextButton(LocaleManager.instance.getBundle().get("resetPasswordButton"), getSkin(), "woodButton2");
        resetPasswordButton.getLabel().setFontScale(0.5f);
        resetPasswordButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showRequestResetView();
            }
        });

        createAccountButton = new TextButton(LocaleManager.instance.getBundle().get("createAccountButton"), getSkin(), "woodButton1");
        createAccountButton.getLabel().setFontScale(0.5f);
        createAccountButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showCreateAccountView();
            }
        });

        guestAccountButton = new TextButton(LocaleManager.instance.getBundle().get("createGuestAccountButton"), getSkin(), "woodButton2");
        guestAccountButton.getLabel().setFontScale(0.55f);
        guestAccountButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onGuestAccountClicked();
            }
        });

        trainingButton = new TextButton(LocaleManager.instance.getBundle().get("trainingButton"), getSkin(), "woodButton2");
        trainingButton.getLabel().setFontScale(0.8f);
        trainingButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                openTraining();
            }
        });

        // This button takes its style from the GameAssets skin, not from the window's skin.
        settingsButton = new ImageButton(GameAssets.instance.skin, "settingsImageButton");
        // The origin of 85, 85 is half of the 170 by 170 cell the button is given below, so the
        // 0.7 scale is applied around that point.
        settingsButton.getImage().setOrigin(85, 85);
        settingsButton.getImage().setScale(0.7f);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A ClickListener still receives clicks while the button is disabled, unlike the
                // ChangeListener buttons in this window, so the disabled state is checked by hand.
                if (!settingsButton.isDisabled()) {
                    super.clicked(event, x, y);
                    openSettings();
                }
            }
        });

        Table emailAndPasswordTable = new Table();
        emailAndPasswordTable.add(emailLabel).colspan(2).height(100).left();
        emailAndPasswordTable.row();
        emailAndPasswordTable.add(emailField).colspan(2).height(100).width(900).left();
        emailAndPasswordTable.row();
        emailAndPasswordTable.add(passwordLabel).colspan(1).height(100).left();
        emailAndPasswordTable.add(resetPasswordButton).colspan(1).height(100).width(350).right();
        emailAndPasswordTable.row();
        emailAndPasswordTable.add(passwordField).colspan(2).height(100).width(900).left();
        
        Table buttonTable = new Table();
        buttonTable.add(loginButton).colspan(2).height(210).width(600);
        buttonTable.row();
        buttonTable.add(guestAccountButton).colspan(1).padTop(15).height(210).width(490).padRight(5);
        buttonTable.add(createAccountButton).colspan(1).padTop(15).height(210).width(490).padLeft(5);
        buttonTable.row();
        // This label serves only as a divider line. Its negative top and bottom padding pull it
        // into the gap between the button rows.
        buttonTable.add(new Label("_____________", getSkin(), "stoneWindowText")).colspan(2).padTop(-80).padBottom(-50);
        buttonTable.row();
        Table buttonTable2 = new Table();
        buttonTable2.add(trainingButton).height(210).width(600).padBottom(100).padTop(60);
        buttonTable2.add(settingsButton).width(170).height(170).padBottom(100).padTop(60).padLeft(50);
        buttonTable.add(buttonTable2).colspan(2);

        Label loginLabel = new Label(LocaleManager.instance.getBundle().get("loginLabel"), getSkin(), "stoneWindowText");
        loginLabel.setFontScale(1.f);
        outerTable.add(loginLabel).colspan(1).padTop(30);
        outerTable.row().padTop(100);
        outerTable.add(emailAndPasswordTable).colspan(1);
        outerTable.row().padTop(100);
        outerTable.add(buttonTable).colspan(1);
        
        return outerTable;
    }

    /**
     * Toggles the submit and cancel buttons of the reset password view, and only when both exist.
     * After that view is built, resetPasswordButton refers to its submit button, not to the link
     * in the login view.
     */
    private void setResetButtonsDisabled(boolean disabled) {
        if (resetPasswordButton != null) {
            if (cancelResetPasswordButton != null) {
                resetPasswordButton.setDisabled(disabled);
                cancelResetPasswordButton.setDisabled(disabled);
            }
        }
    }

    /**
     * Builds the full account form with email, username, password and confirmation.
     * createAccountConfirmButton calls submitNewAccount, which needs all four flags to be true.
     */
    private Table buildCreateAccountView() {
        Table outerTable = new Table();
        outerTable.pad(50, 0, 150, 0);

        Label emailLabel = new Label(LocaleManager.instance.getBundle().get("emailLabel"), getSkin(), "stoneWindowText");
        emailLabel.setFontScale(0.6f);
        emailField = new TextField("", getSkin());
        emailField.setTextFieldListener((textField, c) -> {
            emailValid = textField.getText().matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$");
            textField.setColor(emailValid ? Color.LIME : Color.RED);
        });

        Label usernameLabel = new Label(LocaleManager.instance.getBundle().get("usernameLabel"), getSkin(), "stoneWindowText");
        usernameLabel.setFontScale(0.6f);
        usernameField = new TextField("", getSkin());
        usernameField.setTextFieldListener((textField, c) -> {
            usernameValid = textField.getText().matches("^[A-Za-z0-9_\\-Üü"
                    + "Öö"
                    + "Ää]{2,16}$");
            textField.setColor(usernameValid ? Color.LIME : Color.RED);
        });
        // The field is prefilled with the stored guest name. setText does not fire the
        // TextFieldListener, so the flag is computed directly. Without this, a valid prefilled
        // name would count as invalid until the user edited it. An empty guest name leaves the
        // flag false.
        usernameField.setText(GameSettings.INSTANCE.guestName);
        usernameValid = usernameField.getText().matches("^[A-Za-z0-9_\\-Üü"
                + "Öö"
                + "Ää]{2,16}$");
        Label allowedUserNameCharactersList = new Label(LocaleManager.instance.getBundle().get("allowedUserNameCharactersLabel"), getSkin(), "stoneWindowText");
        allowedUserNameCharactersList.setFontScale(0.4f);
        Label passwordLabel = new Label(LocaleManager.instance.getBundle().get("passwordLabel"), getSkin(), "stoneWindowText");
        passwordLabel.setFontScale(0.6f);

        passwordField = new TextField("", getSkin());
        passwordField.setPasswordCharacter('*');
        passwordField.setPasswordMode(true);
        passwordField.setTextFieldListener((textField, c) -> {
            // Passwords must be 4 to 16 characters long, using letters, digits and the symbols
            // @#$%&+=!? only. For example "abc" fails as too short, and "abcd!" passes.
            passwordValid = textField.getText().matches("^[A-Za-z0-9@#$%&+=!?]{4,16}$");
            textField.setColor(passwordValid ? Color.LIME : Color.RED);
        });

        Label allowedPasswordCharactersList = new Label(LocaleManager.instance.getBundle().get("allowedPasswordCharactersLabel"), getSkin(), "stoneWindowText");
        allowedPasswordCharactersList.setFontScale(0.4f);

        Label confirmPasswordLabel = new Label(LocaleManager.instance.getBundle().get("confirmPasswordLabel"), getSkin(), "stoneWindowText");
        confirmPasswordLabel.setFontScale(0.6f);
        confirmPasswordField = new TextField("", getSkin());
        confirmPasswordField.setPasswordCharacter('*');
        confirmPasswordField.setPasswordMode(true);
        confirmPasswordField.setTextFieldListener((textField, c) -> {
            // The flag is re-evaluated only on keys typed into this confirmation field. It
            // compares against the current password text and applies the same 4 to 16 character
            // rule.
            passwordsMatch = textField.getText().equals(passwordField.getText()) && textField.getText().matches("^[A-Za-z0-9@#$%&+=!?]{4,16}$");
            textField.setColor(passwordsMatch ? Color.LIME : Color.RED);
        });


        createAccountConfirmButton = new TextButton(LocaleManager.instance.getBundle().get("createAccountButton"), getSkin(), "woodButton1");
        createAccountConfirmButton.getLabel().setFontScale(0.65f);
        createAccountConfirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                submitNewAccount();
            }
        });

        cancelCreateAccountButton = new TextButton(LocaleManager.instance.getBundle().get("cancelCreateAccountButton"), getSkin(), "woodButton2");
        cancelCreateAccountButton.getLabel().setFontScale(0.7f);
        cancelCreateAccountButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
                showLoginView();
            }
        });

        Table innerTable = new Table();


        innerTable.add(emailLabel).colspan(1).height(100).left();
        innerTable.row();
        innerTable.add(emailField).colspan(1).height(100).width(900).left();
        innerTable.row();
        Table usernameTableForAlign = new Table();
        usernameTableForAlign.add(usernameLabel).height(100);
        usernameTableForAlign.add(allowedUserNameCharactersList).height(100).padLeft(20);
        innerTable.add(usernameTableForAlign).colspan(1).height(100).left();
        innerTable.row();
        innerTable.add(usernameField).colspan(1).height(100).width(900).left();
        innerTable.row();
        Table passwordTableForAlign = new Table();
        passwordTableForAlign.add(passwordLabel).height(100);
        passwordTableForAlign.add(allowedPasswordCharactersList).height(100).padLeft(20);
        innerTable.add(passwordTableForAlign).colspan(1).height(100).left();
        innerTable.row();
        innerTable.add(passwordField).colspan(1).height(100).width(900).left();
        innerTable.row();
        innerTable.add(confirmPasswordLabel).colspan(1).height(100).left();
        innerTable.row();
        innerTable.add(confirmPasswordField).colspan(1).height(100).width(900).left();

        Table buttonTable = new Table();
        buttonTable.add(createAccountConfirmButton).colspan(2).height(210).width(600);
        buttonTable.row();
        buttonTable.add(cancelCreateAccountButton).colspan(2).height(210).width(600).padTop(20);

        Label createAccountLabel = new Label(LocaleManager.instance.getBundle().get("createAccountLabel"), getSkin(), "stoneWindowText");
        createAccountLabel.setFontScale(1.f);
        outerTable.add(createAccountLabel).colspan(2);
        outerTable.row();
        outerTable.add(innerTable);
        outerTable.row().padTop(50);
        outerTable.add(buttonTable);

        return outerTable;
    }

    /**
     * Toggles the send and cancel buttons of the reset request view, and only when both have been
     * built.
     */
    private void setSendResetButtonsDisabled(boolean disabled) {
        if (sendResetButton != null) {
            if (cancelResetButton != null) {
                sendResetButton.setDisabled(disabled);
                cancelResetButton.setDisabled(disabled);
            }
        }
    }

    /**
     * Builds the form where a reset code, the email and a new password are entered.
     * submitPasswordReset needs codeValid, emailValid and passwordValid all to be true.
     */
    private Table buildResetPasswordView() {
        Table outerTable = new Table();
        outerTable.pad(0, 0, 100, 0);
        outerTable.top();

        Label codeLabel = new Label(LocaleManager.instance.getBundle().get("codeLabel"), getSkin(), "stoneWindowText");
        codeLabel.setFontScale(0.6f);
        codeField = new TextField("", getSkin());
        codeField.setTextFieldListener((textField, c) -> {
            // The code must be exactly 7 characters from the listed set. For example "Ab3$x.9"
            // passes, while a 6- or 8-character code fails.
            codeValid = textField.getText().matches("^[0-9a-zA-Z@#*\\+\\-!$%&\\?\\.]{7}$");
            textField.setColor(codeValid ? Color.LIME : Color.RED);
        });

        codeField.setAlignment(Align.center);
        Label emailLabel = new Label(LocaleManager.instance.getBundle().get("emailLabel"), getSkin(), "stoneWindowText");
        emailLabel.setFontScale(0.6f);
        emailField = new TextField("", getSkin());
        emailField.setTextFieldListener((textField, c) -> {
            emailValid = textField.getText().matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$");
            textField.setColor(emailValid ? Color.LIME : Color.RED);
        });


        Label newPasswordLabel = new Label(LocaleManager.instance.getBundle().get("newPasswordLabel"), getSkin(), "stoneWindowText");
        newPasswordLabel.setFontScale(0.6f);
        // The new password follows the same 4 to 16 character rule as account creation. Password
        // mode is not set on this field, so the text is shown as typed.
        passwordField = new TextField("", getSkin());
        passwordField.setTextFieldListener((textField, c) -> {
            passwordValid = textField.getText().matches("^[A-Za-z0-9@#$%&+=!?]{4,16}$");
            textField.setColor(passwordValid ? Color.LIME : Color.RED);
        });
        Label allowedPasswordCharactersList = new Label(LocaleManager.instance.getBundle().get("allowedPasswordCharactersLabel"), getSkin(), "stoneWindowText");
        allowedPasswordCharactersList.setFontScale(0.3f);

        // This reassigns resetPasswordButton. From now on both setResetButtonsDisabled and
        // setLoginButtonsDisabled act on this submit button instead of the login view's link.
        resetPasswordButton = new TextButton(LocaleManager.instance.getBundle().get("resetButton"), getSkin(), "woodButton1");
        resetPasswordButton.getLabel().setFontScale(0.65f);
        resetPasswordButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                submitPasswordReset();
            }
        });

        cancelResetPasswordButton = new TextButton(LocaleManager.instance.getBundle().get("cancelRestButton"), getSkin(), "woodButton2");
        cancelResetPasswordButton.getLabel().setFontScale(0.65f);
        cancelResetPasswordButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
                showLoginView();
            }
        });

        Table innerTable = new Table();
        innerTable.add(codeLabel).colspan(1).height(100).center();
        innerTable.row();
        innerTable.add(codeField).colspan(1).height(100).width(400).center();
        innerTable.row();
        innerTable.add(emailLabel).colspan(1).height(100).left().padTop(20);
        innerTable.row();
        innerTable.add(emailField).colspan(1).height(100).width(900).left();
        innerTable.row();
        Table tableForAlign = new Table();
        tableForAlign.add(newPasswordLabel).height(100);
        tableForAlign.add(allowedPasswordCharactersList).height(100).padLeft(20);
        innerTable.add(tableForAlign).colspan(1).height(100).left();
        innerTable.row();
        innerTable.add(passwordField).colspan(1).height(100).width(900).left();

        Table buttonTable = new Table();
        buttonTable.add(resetPasswordButton).colspan(2).height(210).width(600);
        buttonTable.row();
        buttonTable.add(cancelResetPasswordButton).colspan(2).height(210).width(600).padTop(20);

        Label resetLabel = new Label(LocaleManager.instance.getBundle().get("resetOrChangePasswordLabel"), getSkin(), "stoneWindowText");
        resetLabel.setFontScale(1.f);
        outerTable.add(resetLabel).colspan(1).padBottom(50);
        outerTable.row();
        outerTable.add(innerTable);
        outerTable.row();
        outerTable.add(buttonTable).padTop(100);

        return outerTable;
    }

    /**
     * Builds the form where the user enters an email to have a reset code sent.
     * requestPasswordReset calls the server only when emailValid is true.
     */
    private Table buildRequestResetView() {
        Table outerTable = new Table();
        outerTable.pad(0, 0, 100, 0);
        outerTable.top();

        Label emailLabel = new Label(LocaleManager.instance.getBundle().get("emailLabel"), getSkin(), "stoneWindowText");
        emailLabel.setFontScale(0.6f);
        emailField = new TextField("", getSkin());
        emailField.setTextFieldListener((textField, c) -> {
            emailValid = textField.getText().matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$");
            textField.setColor(emailValid ? Color.LIME : Color.RED);
        });

        Label informationText = new Label(LocaleManager.instance.getBundle().get("resetPasswordInformationText"), getSkin(), "stoneWindowText");
        informationText.setFontScale(0.5f);
        informationText.setAlignment(Align.center);
        informationText.setWrap(true);

        sendResetButton = new TextButton(LocaleManager.instance.getBundle().get("sendButton"), getSkin(), "woodButton1");
        sendResetButton.getLabel().setFontScale(0.65f);
        sendResetButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                requestPasswordReset();
            }
        });

        cancelResetButton = new TextButton(LocaleManager.instance.getBundle().get("cancelRestButton"), getSkin(), "woodButton2");
        cancelResetButton.getLabel().setFontScale(0.65f);
        cancelResetButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
                showLoginView();
            }
        });

        Table innerTable = new Table();
        innerTable.add(emailLabel).colspan(1).height(100).left();
        innerTable.row();
        innerTable.add(emailField).colspan(1).height(100).width(900).left();
        innerTable.row();
        // The text spans two columns so it can wrap across the 900-wide area below the email
        // field.
        innerTable.add(informationText).width(900).colspan(2).padTop(50);

        Table buttonTable = new Table();
        buttonTable.add(sendResetButton).colspan(2).height(210).width(600).padTop(170);
        buttonTable.row();
        buttonTable.add(cancelResetButton).colspan(2).height(210).width(600).padTop(10);

        Label resetLabel = new Label(LocaleManager.instance.getBundle().get("resetOrChangePasswordLabel"), getSkin(), "stoneWindowText");
        resetLabel.setFontScale(1.f);
        outerTable.add(resetLabel).colspan(2).padBottom(90);
        outerTable.row();
        outerTable.add(innerTable);
        outerTable.row();
        outerTable.add(buttonTable).padTop(200);


        return outerTable;
    }

    /**
     * The flags are reset first. setText below does not fire the TextFieldListeners, so the flags
     * stay false until the user types again. The null checks cover fields that no view has created
     * yet.
     */
    private void clearFields()  {
        emailValid = false;
        usernameValid = false;
        passwordValid = false;
        passwordsMatch = false;
        codeValid = false;
        if (emailField != null) {
            emailField.setText("");
        }
        if (usernameField != null) {
            usernameField.setText("");
        }
        if (passwordField != null) {
            passwordField.setText("");
        }
        if (confirmPasswordField != null) {
            confirmPasswordField.setText("");
        }
        if (codeField != null) {
            codeField.setText("");
        }
    }

    /**
     * Sets up the notifier and the fixed, hidden window frame. No content is added here.
     */
    private void initialize() {
        notifier = new ObservableNotifier();
        setKeepWithinStage(false);
        setMovable(false);
        // The window's own title label is hidden, because each view adds its own heading label
        // instead.
        getTitleLabel().setVisible(false);
        setVisible(false);
        setColor(1.f, 1.f, 1.f, 1.f);
        pack();
        // The x position uses the width computed by pack, before setSize changes the size to 1080
        // by 1920.
        setPosition(1080f - getWidth() - 50, 0);
        setSize(1080f, 1920f);
        // The account is loaded before any view is built, so buildLoginView can prefill the stored
        // email.
        GameSettings.INSTANCE.loadAccount();
    }

    /**
     * Registers a full account. Both buttons are disabled first and re-enabled only on a failure
     * path, so they stay disabled after a success.
     */
    private void submitNewAccount() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        setCreateAccountButtonsDisabled(true);
        Command command = new Command();
        if (ServerConnection.getInstance().isConnected()) {
            // All four flags must be true. passwordsMatch already includes the password format
            // check on the confirmation text.
            if (!usernameValid || !passwordValid || !emailValid || !passwordsMatch) {
                setCreateAccountButtonsDisabled(false);
                command.setIdentifier("errorConnectionDialog");
                command.setParameter(LocaleManager.instance.getBundle().get("invalidTextFieldErrorMessage"));
            } else {
                // The stored guest password is sent along with the new account details. It is null
                // when no guest account is stored.
                byte[] guestPassword = GameSettings.INSTANCE.encryptedGuestPassword;
                int result = ServerConnection.getInstance().registerPlayer(emailField.getText(), usernameField.getText(), passwordField.getText(), guestPassword);
                // The result is 0 on success. A result of 1, 2 or 3 selects the invalid-input,
                // email-in-use or username-in-use message respectively.
                if (result == 0) {
                    GameSettings.INSTANCE.email = emailField.getText();
                    // Only the form produced by Encryptor.encrypt is kept in settings, and
                    // saveAccount persists it with the email.
                    GameSettings.INSTANCE.encryptedPassword = Encryptor.encrypt(passwordField.getText());
                    GameSettings.INSTANCE.saveAccount();
                    // Registering under the stored guest name clears the guest record. The next
                    // guest button press then finds no guest and opens the register view.
                    if (usernameField.getText().equals(GameSettings.INSTANCE.guestName)) {
                        GameSettings.INSTANCE.guestName = "";
                        GameSettings.INSTANCE.encryptedGuestPassword = null;
                        GameSettings.INSTANCE.saveGuest();
                    }
                    // The form is emptied after a success. The validation flags keep their current
                    // values until clearFields runs on the next view change.
                    emailField.setText("");
                    usernameField.setText("");
                    passwordField.setText("");
                    confirmPasswordField.setText("");
                    command.setIdentifier("createAccount");
                    command.setParameter(LocaleManager.instance.getBundle().get("accountSuccessfullyCreateInfoMessage"));

                } else {
                    setCreateAccountButtonsDisabled(false);
                    command.setIdentifier("errorConnectionDialog");
                    if (result == 1) {
                        command.setParameter(LocaleManager.instance.getBundle().get("invalidTextFieldErrorMessage"));
                    }
                    if (result == 2) {
                        command.setParameter(LocaleManager.instance.getBundle().get("emailAlreadyInUseErrorMessage"));
                    }
                    if (result == 3) {
                        command.setParameter(LocaleManager.instance.getBundle().get("userNameAlreadyInUseErrorMessage"));
                    }
                }
            }
        } else {
            setCreateAccountButtonsDisabled(false);
            command.setIdentifier("errorConnectionDialog");
            command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));
        }
        // Observable notifies only when its changed flag is set, so setChanged must come first.
        // The flag is cleared again by notifyObservers.
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    /**
     * Creates a guest account from the typed username and a generated password. The user never
     * sees that password; it is kept only in encrypted form in settings.
     */
    private void submitGuestAccount() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        setRegisterButtonsDisabled(true);
        Command command = new Command();
        if (ServerConnection.getInstance().isConnected()) {
            if (usernameValid) {
                // random 16 character password for the guest account
                StringBuilder sb = new StringBuilder();
                // Each of the 16 characters is picked by index from a 71-character alphabet: 26
                // lowercase letters, 26 uppercase letters, 10 digits and 9 symbols. Index 0 gives
                // 'a' and index 70 gives '?'. The result matches the 16-character upper limit of
                // the password rule.
                for (int i = 0; i < 16; i++) {
                    int index = SECURE_RANDOM.nextInt("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@#$%&+=!?".length());
                    char randomChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789@#$%&+=!?".charAt(index);
                    sb.append(randomChar);
                }
                // The plain generated password goes to the server. onGuestAccountClicked later
                // logs in with the encrypted copy saved below.
                boolean usernameOK = ServerConnection.getInstance().registerGuestPlayer(usernameField.getText(), sb.toString());
                if (usernameOK) {
                    GameSettings.INSTANCE.guestName = usernameField.getText();
                    GameSettings.INSTANCE.encryptedGuestPassword = Encryptor.encrypt(sb.toString());
                    GameSettings.INSTANCE.saveGuest();
                    usernameField.setText("");
                    // The register view has no password field, so this clears whatever field an
                    // earlier view left in passwordField.
                    passwordField.setText("");
                    command.setIdentifier("createAccount");
                    command.setParameter(LocaleManager.instance.getBundle().get("accountSuccessfullyCreateInfoMessage"));
                } else {
                    setRegisterButtonsDisabled(false);
                    command.setIdentifier("errorConnectionDialog");
                    command.setParameter(LocaleManager.instance.getBundle().get("userNameAlreadyInUseErrorMessage"));
                }
            } else {
                setRegisterButtonsDisabled(false);
                command.setIdentifier("errorConnectionDialog");
                command.setParameter(LocaleManager.instance.getBundle().get("invalidTextFieldErrorMessage"));
            }
        } else {
            setRegisterButtonsDisabled(false);
            command.setIdentifier("errorConnectionDialog");
            command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));
        }
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    /**
     * Logs in with the email and password fields of the login view. On success no identifier or
     * parameter is set on the command, and the buttons stay disabled.
     */
    private void login() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        setLoginButtonsDisabled(true);
        Command command = new Command();
        if (ServerConnection.getInstance().isConnected()) {
            // Only emptiness is checked here, because the login view attaches no validation
            // listeners.
            if (!emailField.getText().isEmpty() && !passwordField.getText().isEmpty()) {
                // The server receives the encrypted password, the same form that is stored in
                // settings below.
                if (ServerConnection.getInstance().loginPlayer(emailField.getText(), Encryptor.encrypt(passwordField.getText()))) {
                    GameSettings.INSTANCE.email = emailField.getText();
                    GameSettings.INSTANCE.encryptedPassword = Encryptor.encrypt(passwordField.getText());
                    GameSettings.INSTANCE.saveAccount();
                } else {
                    setLoginButtonsDisabled(false);
                    command.setIdentifier("errorConnectionDialog");
                    command.setParameter(LocaleManager.instance.getBundle().get("emailOrPasswordWrongErrorMessage"));
                }
            } else {
                setLoginButtonsDisabled(false);
                command.setIdentifier("errorConnectionDialog");
                command.setParameter(LocaleManager.instance.getBundle().get("invalidTextFieldErrorMessage"));
            }
        } else {
            setLoginButtonsDisabled(false);
            command.setIdentifier("errorConnectionDialog");
            command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));
        }
        // The password field is cleared on every path, including success.
        passwordField.setText("");

        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    /**
     * Logs in the stored guest when one exists, and otherwise opens the guest registration view.
     * The command starts as "empty", so observers get that identifier when nothing went wrong.
     */
    private void onGuestAccountClicked() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        setLoginButtonsDisabled(true);
        Command command = new Command();
        command.setIdentifier("empty");

        if (ServerConnection.getInstance().isConnected()) {
            // An empty guest name or a null password means no guest has been created yet.
            // guestName must not be null here, because equals is called on it.
            if (!GameSettings.INSTANCE.guestName.equals("") && GameSettings.INSTANCE.encryptedGuestPassword != null) {
                boolean guestOK = ServerConnection.getInstance().loginGuestPlayer(GameSettings.INSTANCE.guestName, GameSettings.INSTANCE.encryptedGuestPassword);
                // On success the buttons stay disabled and observers receive the "empty" command.
                if (!guestOK) {
                    command.setIdentifier("errorConnectionDialog");
                    command.setParameter(LocaleManager.instance.getBundle().get("accountDoesNotExistErrorMessage"));
                    setLoginButtonsDisabled(false);
                }
            } else {
                // Hiding the keyboard is posted so it runs on the application thread at the next
                // frame.
                Gdx.app.postRunnable(() -> {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                });
                clearFields();
                // The view swap happens under the lock, like every other show method. clear
                // removes the login table, and with it the buttons that were disabled above.
                synchronized (lock) {
                    clear();
                    add(buildRegisterView());
                }
            }
        } else {
            command.setIdentifier("errorConnectionDialog");
            command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));
            setLoginButtonsDisabled(false);
        }

        notifier.setChanged();
        // Observers are notified on every path, including the switch to the register view.
        notifier.notifyObservers(command);
    }



    /**
     * Shows the account creation interface.
     * Clears any existing fields and displays the registration view together with an info window.
     */
    private synchronized void showCreateAccountView() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        // The swap runs under the lock in addition to this method's own monitor.
        synchronized (lock) {
            Gdx.app.postRunnable(() -> {
                Gdx.input.setOnscreenKeyboardVisible(false);
            });
            clearFields();
            clear();
            add(buildCreateAccountView());
            // The info window is added as a child of this window, so the clear in the next view
            // change removes it as well.
            TutorialWindow2 window = new TutorialWindow2("");
            window.showMessage(LocaleManager.instance.getBundle().get("paypalShortcutInfoText"));
            window.setVisible(true);
            addActor(window);
        }
    }

    /**
     * Shows the password reset request interface.
     * Clears any existing fields and displays the view where users can request a password reset.
     */
    private void showRequestResetView() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        synchronized (lock) {
            Gdx.app.postRunnable(() -> {
                Gdx.input.setOnscreenKeyboardVisible(false);
            });
            clearFields();
            clear();
            add(buildRequestResetView());
        }

    }

    /**
     * Shows the password reset interface.
     * Clears any existing fields and displays the view where users can enter a new password.
     */
    private void showResetPasswordView() {
        // No click sound plays here, because requestPasswordReset has already played one before it
        // calls this method.
        synchronized (lock) {
            Gdx.app.postRunnable(() -> {
                Gdx.input.setOnscreenKeyboardVisible(false);
            });
            clearFields();
            // The new view builds a new, empty email field, so the user enters the email again
            // alongside the code.
            clear();
            add(buildResetPasswordView());

        }
    }

    /**
     * Submits the code, email and new password. The buttons are re-enabled right after the server
     * call, whatever its outcome.
     */
    private void submitPasswordReset() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        setResetButtonsDisabled(true);
        Command command = new Command();
        if (ServerConnection.getInstance().isConnected()) {
            if (codeValid && emailValid && passwordValid) {
                // Email, code and new password are all sent as typed, without passing through
                // Encryptor.
                boolean ok = ServerConnection.getInstance().resetPassword(emailField.getText(), codeField.getText(), passwordField.getText());
                setResetButtonsDisabled(false);
                if (ok) {
                    command.setIdentifier("resetPassword");
                    command.setParameter(LocaleManager.instance.getBundle().get("passwordSuccessfullyResettedInfoMessage"));
                    // On success the login view is rebuilt before observers are notified, so they
                    // see the login form already in place.
                    showLoginView();
                } else {
                    command.setIdentifier("errorConnectionDialog");
                    command.setParameter(LocaleManager.instance.getBundle().get("invalidCodeErrorMessage"));
                }

            } else {
                setResetButtonsDisabled(false);
                command.setIdentifier("errorConnectionDialog");
                command.setParameter(LocaleManager.instance.getBundle().get("invalidTextFieldErrorMessage"));
            }
        } else {
            setResetButtonsDisabled(false);
            command.setIdentifier("errorConnectionDialog");
            command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));
        }
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    /**
     * Asks the server to send a reset code to the typed email. On success it moves on to the reset
     * password view.
     */
    private void requestPasswordReset() {
        AudioManager.INSTANCE.playSound(GameAssets.instance.sounds.clickSound);
        setSendResetButtonsDisabled(true);
        Command command = new Command();
        if (ServerConnection.getInstance().isConnected()) {
            if (emailValid) {
                boolean sent = ServerConnection.getInstance().resetPasswordRequest(emailField.getText());
                // Re-enabling happens before the possible view switch below, which then replaces
                // these buttons anyway.
                setSendResetButtonsDisabled(false);
                if (sent) {
                    command.setIdentifier("resetPassword");
                    command.setParameter(LocaleManager.instance.getBundle().get("emailSentInfoMessage"));
                    showResetPasswordView();
                } else {
                    command.setIdentifier("errorConnectionDialog");
                    command.setParameter(LocaleManager.instance.getBundle().get("emailWrongErrorMessage"));
                }
            } else {
                setSendResetButtonsDisabled(false);
                command.setIdentifier("errorConnectionDialog");
                command.setParameter(LocaleManager.instance.getBundle().get("invalidTextFieldErrorMessage"));
            }
        } else {
            setSendResetButtonsDisabled(false);
            command.setIdentifier("errorConnectionDialog");
            command.setParameter(LocaleManager.instance.getBundle().get("serverErrorMessage"));
        }
        notifier.setChanged();
        notifier.notifyObservers(command);
    }

    /**
     * Disables the login buttons and tells observers to open settings. Nothing in this method
     * re-enables the buttons; that is left to a caller of setLoginButtonsDisabled.
     */
    private void openSettings() {
        setLoginButtonsDisabled(true);
        Command command = new Command();
        command.setIdentifier("openSettings");

        notifier.setChanged();
        notifier.notifyObservers(command);

    }

    /**
     * Works the same way as openSettings, with the "openTraining" identifier.
     */
    private void openTraining() {
        setLoginButtonsDisabled(true);
        Command command = new Command();
        command.setIdentifier("openTraining");

        notifier.setChanged();
        notifier.notifyObservers(command);


    }

    /**
     * Code outside the window can synchronize on this object so it does not touch the window's
     * content during a view swap.
     */
    public Object getLock() {
        return lock;
    }

    /**
     * Adds an observer to this window.
     *
     * @param observer the observer to add
     */
    public void addObserver(Observer observer) {
        // The window already extends Window, so observers are registered on the nested notifier
        // instead of on the window itself.
        notifier.addObserver(observer);
    }

    /**
     * Enables or disables all of the account creation buttons.
     *
     * @param disabled true to disable the buttons, false to enable them
     */
    public void setCreateAccountButtonsDisabled(boolean disabled) {
        if (createAccountConfirmButton != null) {
            if (cancelCreateAccountButton != null) {
                createAccountConfirmButton.setDisabled(disabled);
                cancelCreateAccountButton.setDisabled(disabled);
            }
        }
    }

    /**
     * Shows the login interface.
     * Clears any existing fields and displays the login window.
     */
    public void showLoginView() {
        // This is the entry point for showing content after construction, and the cancel buttons
        // of every other view return here.
        synchronized (lock) {
            Gdx.app.postRunnable(() -> {
                Gdx.input.setOnscreenKeyboardVisible(false);
            });
            clearFields();
            clear();
            add(buildLoginView());

        }

    }

    /**
     * Enables or disables all of the register buttons.
     *
     * @param disabled true to disable the buttons, false to enable them
     */
    public void setRegisterButtonsDisabled(boolean disabled) {
        if (registerButton != null) {
            if (cancelRegisterButton != null) {
                registerButton.setDisabled(disabled);
                cancelRegisterButton.setDisabled(disabled);
            }
        }
    }

    /**
     * Enables or disables all of the login buttons.
     *
     * @param disabled true to disable the buttons, false to enable them
     */
    public void setLoginButtonsDisabled(boolean disabled) {
        // All six buttons must exist, which holds once the login view has been built. Before that,
        // this call does nothing.
        if (loginButton != null) {
            if (trainingButton != null) {
                if (settingsButton != null) {
                    if (createAccountButton != null) {
                        if (guestAccountButton != null) {
                            if (resetPasswordButton != null) {
                                loginButton.setDisabled(disabled);
                                trainingButton.setDisabled(disabled);
                                settingsButton.setDisabled(disabled);
                                createAccountButton.setDisabled(disabled);
                                guestAccountButton.setDisabled(disabled);
                                resetPasswordButton.setDisabled(disabled);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Observable that passes the commands of this window to its observers.
     * <p>
     * This class extends {@link Observable} and exposes a method to set the observable state to changed.
     * </p>
     */
    class ObservableNotifier extends Observable {
        /**
         * Observable.setChanged is protected in java.util. Overriding it in this nested class
         * makes it callable from AccountWindow, which sends every Command through it.
         */
        @Override
        synchronized protected void setChanged() {
            super.setChanged();
        }
    }
}
