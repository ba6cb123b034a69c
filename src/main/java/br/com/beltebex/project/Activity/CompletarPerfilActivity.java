/*
 * Profile completion screen for a logged-in user: it prefills the name and photo, lets the user
 * pick and crop a new photo, and sends the form to the API through Salvar. A progress bar is
 * driven by three flags that checkLoading reads each time a loader starts or finishes. States and
 * cities load through the two callback classes, which write to this activity's package-visible
 * fields and call checkLoading back. A successful save updates the stored session, writes the
 * user's chat credentials to Firebase and opens FeedActivity, while the static setUserInfos fills
 * phone and CPF from the API into two static fields.
 */
package br.com.beltebex.project.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.APIError;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;
import br.com.beltebex.project.Utils.UsuarioUtils;

import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompletarPerfilActivity extends BaseActivity {

    /**
     * Request code for the image chooser; onActivityResult tells the chooser's result apart from
     * the crop screen's by this value.
     */
    private static final int SELECT_PICTURE = 55;
    /**
     * Set only after a successful crop; Salvar reads it to build the avatar.
     */
    private Uri imageUri = null;

    private ImageView iv_perfil;
    /**
     * Static, as is tb_telefone, so the static setUserInfos callback can write into them.
     */
    private static EditText tb_cpf;
    private EditText tb_nome;
    private EditText tb_cargo;
    private EditText tb_empresa;
    private static EditText tb_telefone;
    private EditText tb_site;
    private EditText tb_descricao;

    private Usuario mUser;

    Spinner tb_states;
    Spinner tb_cities;
    Spinner tb_classificacao;

    /**
     * Each list holds its entries in the order its spinner shows them, so a spinner position
     * indexes straight into it.
     */
    List<Team> mListStates;
    List<Team> mListCities;
    List<Team> mListClassification;
    /**
     * Read by checkLoading; the bar hides only when all three are true. LOADED_CITY starts true
     * because no city request runs until a state is chosen, and CarregarCities sets it false.
     */
    boolean LOADED_STATE = false;
    boolean LOADED_CITY = true;
    boolean LOADED_CLASSIFICATION = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("");

        // Without an authenticated token there is nothing to prefill or save, so the screen closes
        // before any view is touched.
        if(Authentication.TokenAuthenticated == null) {
            finish();
            return;
        }

        // Shows the progress bar at start; LOADED_STATE is still false, so the bar stays until the
        // states request ends.
        checkLoading();

        //CAMPOS UTILIZADOS

        iv_perfil = findViewById(R.id.iv_perfil);
        tb_cpf = findViewById(R.id.et_cpf);
        tb_nome = findViewById(R.id.et_nome);
        tb_cargo = findViewById(R.id.et_cargo);
        tb_empresa = findViewById(R.id.et_instituicao);
        tb_telefone = findViewById(R.id.et_telefone);
        tb_site = findViewById(R.id.et_site);
        tb_cities = findViewById(R.id.et_cities);
        tb_states = findViewById(R.id.et_states);
        tb_descricao = findViewById(R.id.et_description);
        tb_classificacao = findViewById(R.id.et_classificacao);

        //EVENTOS

        tb_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListStates, the list the states adapter was built from,
                // and the chosen state's id loads its cities.
                Team t = mListStates.get(position);
                CarregarCities(String.valueOf(t.id));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        //DEFINIÇÃO DE VALORES

        tb_nome.setText(Authentication.TokenAuthenticated.Nome);

        if(Authentication.TokenAuthenticated.Photo != null){
            Picasso.with(this).load(Authentication.TokenAuthenticated.Photo)
                    .placeholder(R.drawable.mask_edit_image)
                    .error(R.drawable.mask_edit_image).into(iv_perfil);
        }

        //EVENTOS
        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Selecione uma imagem"), SELECT_PICTURE);
            }
        });

        //SALVAR
        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Salvar();
            }
        });

        //DEFINI OS DADOS E AS CONFIGURAÇÕES DO USUÁRIO
        CarregarStates();
        // Each loader sets its flag when done. Whichever finishes last lets checkLoading hide the
        // progress bar.
        CarregarClassification();
        // configure only hides views, so the requests started above still run and their flags
        // still control the progress bar.
        configure();

        //CARREGO OS DADOS DA API - CASO POSSIVEL
        setUserInfos(this);
    }

    /**
     * Hides the company, role, site, state, city, description and classification inputs; Salvar
     * still reads the hidden text fields and sends whatever text they hold.
     */
    private void configure(){
        //DEFINO OS CAMPOS QUE DEVO APRESENTAR AO USUÁRIO
        tb_empresa.setVisibility(View.GONE);
        tb_cargo.setVisibility(View.GONE);
        tb_site.setVisibility(View.GONE);
        findViewById(R.id.ll_state).setVisibility(View.GONE);
        findViewById(R.id.ll_city).setVisibility(View.GONE);
        tb_descricao.setVisibility(View.GONE);
        findViewById(R.id.ll_classificacao).setVisibility(View.GONE);
    }

    /**
     * Shows the bar first on every call, then hides it only if no flag is false. Example: the
     * states callback calls CarregarCities, which sets LOADED_CITY false, so the bar stays; when
     * the cities callback sets it true again, all three are true and the bar hides.
     */
    final void checkLoading(){
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        if(!LOADED_CLASSIFICATION){
            return;
        }

        if(!LOADED_CITY){
            return;
        }

        if(!LOADED_STATE){
            return;
        }
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_completar_perfil;
    }

    /**
     * Requests nothing; it marks classification loaded at once, so checkLoading waits only on
     * states and cities.
     */
    private void CarregarClassification(){
        LOADED_CLASSIFICATION = true;
        checkLoading();
    }

    /**
     * The result goes to CompletarPerfilStatesCallback, which sets LOADED_STATE on success and on
     * failure.
     */
    private void CarregarStates(){
        ServiceGenerator.retrofit().create(Usuario_API.class)
                .GetStates(ServiceGenerator.getHeaders(this))
                .enqueue(new CompletarPerfilStatesCallback(this));
    }

    /**
     * Loads the cities of the state with this id into tb_cities.
     */
    final void CarregarCities(String id){
        // Clearing the flag before the request keeps the progress bar up until
        // CompletarPerfilCitiesCallback sets it again.
        LOADED_CITY = false;
        checkLoading();
        ServiceGenerator.retrofit().create(Usuario_API.class)
                .GetCities(ServiceGenerator.getHeaders(this), id)
                .enqueue(new CompletarPerfilCitiesCallback(this));
    }

    private void Salvar(){
        // Invalid fields show their errors and nothing is sent.
        if(ValidarCampos()){
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

            String avatar = null;

            // An avatar is sent only when the session has no photo yet and the user cropped a new
            // one; otherwise avatar stays null.
            if(Authentication.TokenAuthenticated.Photo == null && imageUri != null){
                avatar = ImageUtils.ConvertBitmapTo64(imageUri.getPath());
            }

            Usuario usuario = new Usuario(tb_cpf.getText().toString(),
                    tb_nome.getText().toString(),
                    tb_empresa.getText().toString(),
                    tb_cargo.getText().toString(),
                    tb_telefone.getText().toString(),
                    null,
                    null,
                    tb_site.getText().toString(),
                    tb_descricao.getText().toString(), avatar);
            usuario.FirebaseToken = FirebaseInstanceId.getInstance().getToken();


            ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                    .RegisterComplete(ServiceGenerator.getHeaders(getBaseContext()),usuario)
                    .enqueue(new Callback<Usuario>() {
                        @Override
                        public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                            if(response.isSuccessful()){
                                // The flag is set on the current session object before it is saved
                                // locally; a few steps later the session is replaced by the user
                                // the API returned.
                                Authentication.TokenAuthenticated.CadastroCompleto = true;

                                //SALVO O USUARIO
                                UsuarioUtils.setUsuarioAutenticado(getBaseContext(), Authentication.TokenAuthenticated);

                                //SALVANDO USUARIO - FIREBASE
                                SalvarUserFirebase(response.body());

                                //SALVANDO SESSÃO DE USUARIO
                                Authentication.setAuthenticated(CompletarPerfilActivity.this, response.body());

                                //CHAMO FEED
                                Intent intent = new Intent(getApplicationContext(), FeedActivity.class);

                                // The feed starts with these flags, and the finish() below closes
                                // this screen so Back does not return to the form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                startActivity(intent);
                                finish();
                            }
                            else{
                                // The API's error message is shown and the form stays filled for
                                // another try.
                                APIError error = ErrorUtils.parseError(response);
                                Toast.makeText(getApplicationContext(),error.getError(),Toast.LENGTH_SHORT).show();
                            }
                            // Runs after both branches, so the bar shown at the start of Salvar is
                            // hidden once a response arrives.
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<Usuario> call, Throwable t) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"Nã foi possivel conectar-se ao servidor \n tente novamente.",Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Writes the user's chat credentials with this device's token to users/<Id>/credentials, the
     * node ChatActivity.getUsuario reads to open a chat with this user.
     */
    private void SalvarUserFirebase(Usuario usuario){
        //INICIALIZO O CONTEXTO FIREBASE
        Firebase firebase = new Firebase("https://chat-app.example/");

        UserFirebase userFirebase = UserFirebase.Create(usuario, FirebaseInstanceId.getInstance().getToken());

        firebase.child(String.valueOf(1))
                .child("users")
                .child(String.valueOf(usuario.Id))
                .child("credentials")
                .setValue(userFirebase);
    }

    private boolean ValidarCampos(){
        boolean result = true;
        // CPF is required only while its field is visible; the name is always required.
        if(tb_cpf.getVisibility() == View.VISIBLE && tb_cpf.getText().toString().isEmpty()){
            tb_cpf.setError("Informe seu CPF completo.");
            result = false;
        }
        if(tb_nome.getText().toString().isEmpty()){
            tb_nome.setError("Informe seu nome completo.");
            result = false;
        }
        // Both checks run before returning, so each empty field shows its own error at the same
        // time.
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image goes on to the crop screen, which asks for 1000 by 1000 output and does
        // not allow a crop smaller than 200 by 200.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            CropImage.activity(data.getData())
                    .setRequestedSize(1000,1000)
                    .setMinCropResultSize(200,200)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }
        // On success, keeps the cropped image's uri for Salvar and shows it; on an error, says so.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                iv_perfil.setImageURI(imageUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getApplicationContext(), "Não foi possivel recortar a imagem.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // Home here logs the user out and opens the login screen instead of going back, so
            // leaving the form ends the session.
            startActivity(new Intent(this, LoginActivity.class));
            UsuarioUtils.Logout(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static and writes into the static tb_telefone and tb_cpf, so it can fill them only after
     * onCreate has bound those views; onCreate calls it last.
     */
    public static void setUserInfos(final Context context){
        ServiceGenerator.retrofit(Usuario.class).create(Usuario_API.class)
                .GetUserAuthenticated(ServiceGenerator.getHeaders(context))
                .enqueue(new Callback<Usuario>() {
                    @Override
                    public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                        if(response.isSuccessful()){
                            // Only phone and CPF come from this response; the name is prefilled
                            // from the session instead.
                            tb_telefone.setText(response.body().Telefone);
                            tb_cpf.setText(response.body().Cpf);
                        }
                        else{
                            APIError error = ErrorUtils.parseError(response);
                            Toast.makeText(context,error.getError(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Usuario> call, Throwable t) {
                        Toast.makeText(context,"Não foi possivel conectar-se ao servidor",Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
