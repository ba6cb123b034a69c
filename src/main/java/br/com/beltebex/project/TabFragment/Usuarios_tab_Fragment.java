/*
 * Shows a paged, searchable list of users and reacts to taps on each row. onCreateView wires the
 * list, adapter, scroll listener and the activity's toolbar SearchView, then requests the first
 * page. NextPage increments page and asks for that page filtered by name, and the adapter appends
 * each answer. Scrolling to the last row asks for the next page unless one is pending. Submitting
 * a search or pressing clear resets page and name, empties the adapter and starts again from page
 * 1. A tap on the action view toggles the friendship state; any other tap opens UsuarioActivity.
 */
package br.com.beltebex.project.TabFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Activity.UsuarioActivity;
import br.com.beltebex.project.Adapter.UsuarioAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.Interface.AdapterOnClickListener;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Usuarios_tab_Fragment extends Fragment implements AdapterOnClickListener, SearchView.OnQueryTextListener {
    private View mView;
    private UsuarioAdapter mAdapter;
    private List<Usuario> mList;
    private RecyclerView mRecycler;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Guards against a second page request while one is in flight. Reset by the answer to the
     * request sent last.
     */
    private boolean isLoading = false;
    /**
     * Holds the number of the last page requested. NextPage increments it first, so 0 makes the
     * next request ask for page 1.
     */
    private int page = 0;
    /**
     * The filter sent with every page request; a clear sets it back to empty.
     */
    private String name = "";
    /**
     * The page request sent last. An answer to an earlier one, sent before a new search or a clear,
     * is dropped.
     */
    private Call<List<Usuario>> mCall;

    public static Usuarios_tab_Fragment newInstance() {
        Usuarios_tab_Fragment fragment = new Usuarios_tab_Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.tab_usuarios_fragment, container, false);
        // The list is created before the scroll listener and the adapter, because both use it.
        mList = new ArrayList<>(); //criação da lista
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This cast relies on the LinearLayoutManager set on mRecycler below.
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();

                // Fires when the last row is visible: with 20 rows, position 19 gives 20 == 19 +
                // 1. isLoading stops repeated scroll events from sending duplicate requests.
                if(!isLoading && mList.size() == layoutManager.findLastVisibleItemPosition() + 1 ){
                    NextPage(); //requisição a próxima pagina
                }
            }
        };

        //Configuração do Recycler
        mRecycler = mView.findViewById(R.id.rv_users);
        mRecycler.setHasFixedSize(true);
        mRecycler.setLayoutManager(llm);
        mRecycler.setOnScrollListener(scrollListener);

        //Configuração do Adapter
        mAdapter = new UsuarioAdapter(getActivity(), mList);
        mAdapter.setmAdapterOnClickListener(this); //Sete o reponsável pelo evento click
        mRecycler.setAdapter(mAdapter);

        //Configuração do BarraDeBusca
        final SearchView searchView = getActivity().findViewById(R.id.toolbar_searchview);
        searchView.setQueryHint("Procure por pessoas");
        // search_close_btn is the SearchView's own close button. Replacing its click listener
        // makes a clear also reset paging, not just empty the text.
        final ImageView clearButton = searchView.findViewById(R.id.search_close_btn);
        searchView.setOnQueryTextListener(this);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false keeps onQueryTextSubmit from firing for the empty query.
                searchView.setQuery("", false);
                // page is reset to 0 before NextPage so that its increment requests page 1.
                page = 0;
                name = "";
                mAdapter.clearList();
                NextPage();
            }
        });

        //inicia a primeira pagina
        NextPage();
        return mView;
    }

    private void NextPage(){
        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class); //cria a interface
        page += 1; //atualiza a proxima pagina
        isLoading = true;
        Call<List<Usuario>> call = api.GetUsers(ServiceGenerator.getHeaders(getActivity()), page, name); //faz a requisição atualizada
        // The call is stored before enqueue so that both callbacks can tell whether a newer
        // request has replaced it.
        mCall = call;

        call.enqueue(new Callback<List<Usuario>>() { //chama a API
            @Override
            public void onResponse(Call<List<Usuario>> call, Response<List<Usuario>> response) {
                // A stale answer returns without touching isLoading; the newer request's answer
                // resets it.
                if (call != mCall) return;
                if (response.isSuccessful()) {
                    // Clears the adapter's own isLoading flag when a page comes back missing or
                    // empty.
                    if(response.body() == null || response.body().isEmpty()) mAdapter.isLoading = false;
                    mAdapter.addList(response.body());
                }
                isLoading = false;
            }

            @Override
            public void onFailure(Call<List<Usuario>> call, Throwable t) {
                // getContext() is null once the fragment is detached: nobody is left to tell.
                if (call != mCall || getContext() == null) return;
                Toast.makeText(getContext(), "Tente novamente", Toast.LENGTH_LONG).show();
                isLoading = false;
            }
        });
    }

    @Override
    public void onAdapterOnClickListener(View v, int position) {
        final Usuario usu = mAdapter.getUsuario(position);

        if(v.getId() == R.id.tv_action) { //Ação ADD
            // A three-way toggle. Friends are removed and pending requests withdrawn, both through
            // RecusarSolicitacao with match_id; otherwise a request is sent. The local flags
            // change first so that setContextActionButton redraws the view from the new state.
            if(usu.Amigos){ usu.Amigos = false; Usuario.RecusarSolicitacao(getActivity(), usu.match_id); }
            else if(usu.Solicitado){ usu.Solicitado = false; Usuario.RecusarSolicitacao(getActivity(), usu.match_id); }
            else{ usu.Solicitado = true;  usu.SolicitarAmizade(getActivity()); }
            mAdapter.setContextActionButton(usu,(TextView) v);
        }else{
            Intent intent = new Intent(getActivity(), UsuarioActivity.class);
            // The Usuario object goes into the intent as an extra, so its class must be
            // Serializable or Parcelable.
            intent.putExtra("usuario", usu);
            startActivity(intent);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // This is the same reset as the clear button. Returning false lets the SearchView also run
        // its default submit handling.
        page = 0;
        name = query;
        mAdapter.clearList();
        NextPage();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never searches; only a submit starts a new query.
        return false;
    }
}
